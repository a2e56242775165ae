package com.belvano.driver.ui.chat

data class ChatMessage(
    val id: String = "",
    val senderId: String = "",
    val senderName: String = "",
    val senderRole: String = "",
    val text: String = "",
    val timestamp: Long = 0L,
    // --- Note vocale ---
    /** Audio encodé de la note vocale. Vide si message texte. */
    val audio: String = "",
    /** Durée audio en millisecondes (0 si message texte). */
    val durationMs: Long = 0L,
    /** Forme d'onde encodée pour le rendu (vide si message texte). */
    val waveform: String = ""
) {
    /**
     * An empty senderId matches an empty myUid.
     */
    fun isMine(myUid: String): Boolean = senderId == myUid
    /**
     * Only audio decides voice versus text. durationMs and waveform are not checked.
     */
    val isVoice: Boolean get() = audio.isNotEmpty()
}
