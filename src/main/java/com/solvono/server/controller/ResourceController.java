/*
 * Exposes read-only GET endpoints under /resource that delegate to the injected
 * ResourceServiceBase and wrap its result in a JrsfReturn success envelope; any exception from the
 * service propagates to the caller unchanged.
 */
package com.solvono.server.controller;

import com.solvono.server.service.ResourceServiceBase;
import com.solvono.server.utils.JrsfReturn;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/resource")
public class ResourceController {
    @Autowired
    ResourceServiceBase resService;

    /**
     * GET /resource/{name} passes the path segment through as the resource name, while GET
     * /resource with no segment maps to getAllResources below.
     */
    @RequestMapping(value = "/{name}", method = RequestMethod.GET)
    public JrsfReturn get(@PathVariable String name) throws Exception {
        return JrsfReturn.okData(resService.getResources(name));
    }
    @RequestMapping( method = RequestMethod.GET)
    public JrsfReturn getAllResources() throws Exception {
        return JrsfReturn.okData(resService.getAllResources());
    }
}
