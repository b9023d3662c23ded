package app.dialogs;

import common.ILogger;

/**
 * A dialog that the session asks for while no screen may show it yet: it waits in the
 * DialogsQueue (highest priority first) until a screen in front shows it.
 */
public abstract class DialogItem {

    private final int m_priority;
    private final ILogger m_logger;

    protected DialogItem(int priority, ILogger logger) {
        m_priority = priority;
        m_logger = logger;
    }

    /** Integer.MAX_VALUE: the dialog replaces those shown before it. */
    public int getPriority() {
        return m_priority;
    }

    public ILogger getLogger() {
        return m_logger;
    }

    /** A plain alert: a title, a message and up to two buttons with their actions. */
    public static class DialogItemBuilder extends DialogItem {
        private String m_title;
        private String m_message;
        private String m_positiveText;
        private String m_negativeText;
        private Runnable m_onPositive;
        private Runnable m_onNegative;

        public DialogItemBuilder(int priority, ILogger logger) {
            super(priority, logger);
        }

        public DialogItemBuilder title(String title) {
            m_title = title;
            return this;
        }

        public DialogItemBuilder message(String message) {
            m_message = message;
            return this;
        }

        public DialogItemBuilder positive(String text, Runnable action) {
            m_positiveText = text;
            m_onPositive = action;
            return this;
        }

        public DialogItemBuilder negative(String text, Runnable action) {
            m_negativeText = text;
            m_onNegative = action;
            return this;
        }

        public String title() { return m_title; }

        public String message() { return m_message; }

        public String positiveText() { return m_positiveText; }

        public String negativeText() { return m_negativeText; }

        public Runnable onPositive() { return m_onPositive; }

        public Runnable onNegative() { return m_onNegative; }
    }
}
