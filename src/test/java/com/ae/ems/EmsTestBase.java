package com.ae.ems;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * One Spring context for all EMS tests: the program as its README starts it, on its configured ports.
 */
@SpringBootTest(classes = AeEmsServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public abstract class EmsTestBase {

    @Autowired
    protected TestRestTemplate rest;
}
