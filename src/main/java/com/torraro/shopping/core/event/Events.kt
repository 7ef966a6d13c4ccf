/*
 * Plain message types with no behavior, each carrying at most one value. Those declared as plain
 * classes have no fields, act only as signals told apart by type, and compare by identity.
 */
package com.torraro.shopping.core.event

import com.torraro.shopping.core.data.model.PostAnswerResponse

data class SearchTextEvent(val text: String)
data class SearchConversationEvent(val text: String)
data class SearchContactEvent(val text: String)
class CloseQRCodeScreenEvent
data class ChatBadgeEvent(val count: Int)
class GetMenuEvent
class GroupOrderUpdate
data class MenuNavigationEvent(val type: Int, val url: String?)
data class NotificationBadgeEvent(val count: Int)
data class PaymentEvent(val postAnswerResponse: PostAnswerResponse)
class RefreshCartNumberEvent
class UpdateRecently
