package control;

/**
 * How a logout goes: send the logout message, keep the accounts for the next login, reset the
 * bootstrap state, show the disconnect message.
 */
public class LogoutParams {
    public final boolean sendLogout;
    public final boolean keepAccounts;
    public final boolean resetBootstrap;
    public final boolean showMessage;

    public LogoutParams(boolean sendLogout, boolean keepAccounts, boolean resetBootstrap, boolean showMessage) {
        this.sendLogout = sendLogout;
        this.keepAccounts = keepAccounts;
        this.resetBootstrap = resetBootstrap;
        this.showMessage = showMessage;
    }

    public boolean sendLogout() {
        return sendLogout;
    }

    public boolean keepAccounts() {
        return keepAccounts;
    }

    public boolean resetBootstrap() {
        return resetBootstrap;
    }

    public boolean showMessage() {
        return showMessage;
    }

    @Override
    public String toString() {
        return "LogoutParams[send=" + sendLogout + ", keepAccounts=" + keepAccounts + ", resetBootstrap=" + resetBootstrap
                + ", showMessage=" + showMessage + "]";
    }
}
