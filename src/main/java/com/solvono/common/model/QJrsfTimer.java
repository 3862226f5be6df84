/*
 * Deprecated Querydsl query type for JrsfTimer; @Deprecated makes the compiler warn at each use.
 * Each public field is a typed path for one property, date-time, string or integer, used to build
 * predicates and projections; five base properties come from QBaseObject through _super, and the
 * rest are made here by name.
 */
package com.solvono.common.model;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

/**
 * QJrsfTimer is a Querydsl query type for JrsfTimer
 */
@Deprecated
public class QJrsfTimer extends EntityPathBase<JrsfTimer> {

    private static final long serialVersionUID = -894754612L;

    /**
     * Shared default instance aliased "jrsfTimer".
     */
    public static final QJrsfTimer jrsfTimer = new QJrsfTimer("jrsfTimer");

    /**
     * Initialized in textual order before the fields that read from it; moving it below them would
     * throw NullPointerException during construction.
     */
    public final QBaseObject _super = new QBaseObject(this);

    /**
     * Path names must equal the JrsfTimer property names; a typo is not caught at compile time but
     * fails when a query runs.
     */
    public final DateTimePath<Date> beginTime = createDateTime("beginTime", Date.class);

    //inherited
    public final DateTimePath<Date> createdTime = _super.createdTime;

    //inherited
    public final StringPath creator = _super.creator;

    public final StringPath cron = createString("cron");

    public final NumberPath<Integer> day = createNumber("day", Integer.class);

    public final DateTimePath<Date> endTime = createDateTime("endTime", Date.class);

    public final NumberPath<Integer> hour = createNumber("hour", Integer.class);

    //inherited
    public final StringPath id = _super.id;

    public final StringPath method = createString("method");

    public final NumberPath<Integer> minute = createNumber("minute", Integer.class);

    //inherited
    public final DateTimePath<Date> modifiedTime = _super.modifiedTime;

    //inherited
    public final StringPath modifier = _super.modifier;

    public final NumberPath<Integer> month = createNumber("month", Integer.class);

    public final StringPath name = createString("name");

    public final StringPath nextExecuteMethod = createString("nextExecuteMethod");

    public final StringPath resource = createString("resource");

    public final NumberPath<Integer> second = createNumber("second", Integer.class);

    public final NumberPath<Integer> source = createNumber("source", Integer.class);

    public final NumberPath<Integer> status = createNumber("status", Integer.class);

    public final NumberPath<Integer> year = createNumber("year", Integer.class);

    /**
     * The string becomes the query variable, so two instances with different names can appear in
     * one query.
     */
    public QJrsfTimer(String variable) {
        super(JrsfTimer.class, PathMetadataFactory.forVariable(variable));
    }

    public QJrsfTimer(Path<? extends JrsfTimer> path) {
        super(path.getType(), path.getMetadata());
    }

    public QJrsfTimer(PathMetadata metadata) {
        super(JrsfTimer.class, metadata);
    }

}
