package com.ae.ems;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * One Spring context for all EMS tests: the program as its README starts it, on its configured ports.
 */
@SpringBootTest(classes = AeEmsServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public abstract class EmsTestBase {

    @Autowired
    protected TestRestTemplate rest;

    /**
     * Polls the condition until it holds; fails after the given seconds.
     */
    protected static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    /**
     * The event-loop group of the link whose ChannelFuture the client holds in the named field.
     */
    protected static EventLoopGroup linkGroup(Object client, String future) {
        return ((ChannelFuture) ReflectionTestUtils.getField(client, future)).channel().eventLoop().parent();
    }
}
