package com.sina.simasdk;

/**
 * The app-facing name of the SDK options: what SimaSdk.track and SimaSdk.configure take.
 */
public class SimaConfig extends Options {
}
