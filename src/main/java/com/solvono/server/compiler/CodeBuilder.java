/*
 * Generates, compiles and loads at run time a REST controller class for one entity. The Java
 * source is assembled as a string, compiled by JavaStringCompiler into a map of byte code, and
 * that map is passed to loadClass under the class's full name. Any exception is logged and the
 * method returns null, so callers must check for null.
 */
package com.solvono.server.compiler;

import com.solvono.common.tools.EvLog;

import java.util.Map;

public class CodeBuilder {

    public static Class<?> buildEntityServiceController(String entityName, String projectName, String servicePackage, String viewModelPackage) {
        JavaStringCompiler compiler = new JavaStringCompiler();
        String type = "Controller";
        String controllerName = entityName + type;
        Map<String, byte[]> results = null;
        try {
            StringBuilder codeSource = new StringBuilder();

            // Lines are joined with CRLF; the package built here must agree with the name passed
            // to loadClass.
            codeSource.append("package "+projectName+".controller;");
            codeSource.append("\r\n");
            codeSource.append("import com.solvono.server.controller.BaseController;");
            codeSource.append("\r\n");
            codeSource.append("import "+servicePackage+"."+entityName+"Service;");
            codeSource.append("\r\n");
            codeSource.append("import "+viewModelPackage+"."+entityName+"ViewModel;");
            codeSource.append("\r\n");
            codeSource.append("import org.springframework.web.bind.annotation.RestController;");
            codeSource.append("\r\n");
            codeSource.append("import org.springframework.stereotype.Controller;");
            codeSource.append("\r\n");
            codeSource.append("import org.springframework.web.bind.annotation.RequestMapping;");
            codeSource.append("\r\n");
            codeSource.append("\r\n");
            codeSource.append("@RestController");
            codeSource.append("\r\n");
            codeSource.append("@RequestMapping(\""+"/api/"+entityName+"\")");
            codeSource.append("\r\n");
            // For entityName Order and projectName app this declares
            // app.controller.OrderController, mapped to /api/Order and extending
            // BaseController<OrderService,OrderViewModel> with an empty body, so all endpoints
            // come from the base class.
            codeSource.append("public class "+entityName+"Controller extends BaseController<"+entityName+"Service,"+entityName+"ViewModel>");
            codeSource.append("{}");
            codeSource.append("\r\n");



            // The file name must match the public class name, entityName plus Controller, or Java
            // rejects the source.
            results = compiler.compile(entityName+type+".java", codeSource.toString());
            return compiler.loadClass(projectName+".controller"+"."+controllerName, results);
        } catch (Exception e) {
            // Compile or load errors are swallowed here; the caller only sees null.
            EvLog.error(e);
            return null;

        }
    }
}
