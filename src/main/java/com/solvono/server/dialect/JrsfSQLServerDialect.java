/*
 * SQL Server 2008 Hibernate dialect that registers the same group_concat(x) to wm_concat(x) string
 * mapping; unlike the other two dialects, it has no @Component annotation.
 */
package com.solvono.server.dialect;

import org.hibernate.dialect.SQLServer2008Dialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StandardBasicTypes;

public class JrsfSQLServerDialect extends SQLServer2008Dialect {
    public JrsfSQLServerDialect() {
        // maps group_concat onto wm_concat
        registerFunction("group_concat", new SQLFunctionTemplate(
                StandardBasicTypes.STRING, "wm_concat(?1)"));
    }
}
