package com.lm.components.share.pojo;

/**
 * How a target is reached: through its own SDK, the system share sheet, or a clipboard token.
 */
public enum ShareStrategy {
    SDK,
    SYSTEM,
    TOKEN
}
