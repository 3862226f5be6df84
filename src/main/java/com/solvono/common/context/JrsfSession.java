package com.solvono.common.context;

import lombok.Getter;
import lombok.Setter;

/**
 * 会话: a token and the time it was last used.
 */
@Getter
@Setter
public class JrsfSession {
    private String token;
    private long activeTimestamp;

    public void active() {
        activeTimestamp = System.currentTimeMillis();
    }
}
