package app.prompts;

import app.popups.PopupRequest;

/**
 * A popup that asks the user something (a prompt); the main screen holds it back while its intro
 * coachmark shows.
 */
public interface PromptRequest extends PopupRequest {
}
