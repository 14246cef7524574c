package com.vivo.speechsdk.core.portinglayer.service;

/**
 * Receiver of a hot-word upload's result; the engines only pass it on to the uploader.
 */
public interface IUpdateHotWordListener {
}
