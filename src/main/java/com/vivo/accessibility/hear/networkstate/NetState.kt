/*
 * Value carried on the network event stream; isSuccess defaults to true, meaning a usable network.
 */
package com.vivo.accessibility.hear.networkstate

class NetState constructor(var isSuccess: Boolean = true)
