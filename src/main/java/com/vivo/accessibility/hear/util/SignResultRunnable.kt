package com.vivo.accessibility.hear.util

/**
 * The answer of a background check (no configure): handed to the callback with byHandle false.
 */
class SignResultRunnable(callback: UpgradeInfoCallback?) : ConfigureUpgradeCallback(null, callback)
