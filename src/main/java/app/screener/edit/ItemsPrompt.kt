package app.screener.edit

/** Ask the user to confirm deleting the saved screener. */
class ItemsPrompt
