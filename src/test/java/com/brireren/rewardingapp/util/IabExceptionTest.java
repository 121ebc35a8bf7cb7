package com.brireren.rewardingapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class IabExceptionTest {

    @Test
    public void carriesResultWithItsMessageAndCause() {
        Exception cause = new IllegalStateException();
        IabException e = new IabException(6, "Purchase failed", cause);
        assertEquals("Purchase failed", e.getResult().getMessage());
        assertEquals("Purchase failed", e.getMessage());
        assertSame(cause, e.getCause());
    }
}
