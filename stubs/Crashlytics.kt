// Stand-in for Crashlytics (com.crashlytics.android), which no registry here serves: it reports nothing.
package com.crashlytics.android

class Crashlytics
