package app.popups;

/**
 * A request to show a popup (a dialog or sheet) over the screen; the screen's coachmark listener
 * decides whether it may show now (CoachmarkBase.CoachmarkListener.shouldShow).
 */
public interface PopupRequest {
}
