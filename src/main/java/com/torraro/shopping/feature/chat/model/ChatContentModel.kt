package com.torraro.shopping.feature.chat.model

/** A chat message: its sender's name and its HTML content. */
class ChatContentModel(@JvmField val name: String?, @JvmField val content: String?)
