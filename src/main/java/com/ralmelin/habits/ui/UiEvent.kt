/*
 * Two sealed event kinds: a snackbar message with an optional action label and callback, or JSON
 * text to share.
 */
package com.ralmelin.habits.ui

sealed class UiEvent {
    data class ShowSnackbar(
        val message: String,
        val actionLabel: String? = null,
        val onAction: (() -> Unit)? = null
    ) : UiEvent()

    data class ShareExport(val jsonText: String) : UiEvent()
}
