/*
 * Hibernate MySQL 5 dialect, registered as a Spring component, that adds an HQL group_concat
 * function passed straight to MySQL's own group_concat with a string result, and makes InnoDB the
 * default storage engine.
 */
package com.solvono.server.dialect;

import org.hibernate.dialect.InnoDBStorageEngine;
import org.hibernate.dialect.MySQL5Dialect;
import org.hibernate.dialect.MySQLStorageEngine;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.stereotype.Component;

@Component
public class JrsfMySQL5Dialect extends MySQL5Dialect {
    public JrsfMySQL5Dialect() {
        //重写Mysql
        registerFunction("group_concat", new SQLFunctionTemplate(
                StandardBasicTypes.STRING, "group_concat(?1)"));
    }
    @Override
    protected MySQLStorageEngine getDefaultMySQLStorageEngine() {
        return InnoDBStorageEngine.INSTANCE;
    }
}
