/*
 * Oracle 12c Hibernate dialect, registered as a Spring component, whose only addition is an HQL
 * group_concat(x) function rendered as wm_concat(x) with a string result.
 */
package com.solvono.server.dialect;

import org.hibernate.dialect.Oracle12cDialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.stereotype.Component;

@Component
public class JrsfOracle12cDialect extends Oracle12cDialect {
    public JrsfOracle12cDialect() {
        // maps group_concat onto wm_concat
        registerFunction("group_concat", new SQLFunctionTemplate(
                StandardBasicTypes.STRING, "wm_concat(?1)"));
    }
}
