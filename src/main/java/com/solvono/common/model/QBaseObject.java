/*
 * Querydsl path model of BaseObject: each public path names one BaseObject field, so predicates
 * such as baseObject.id.eq(x) are type-checked at compile time.
 */
package com.solvono.common.model;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

/**
 * QBaseObject is a Querydsl query type for BaseObject
 */
public class QBaseObject extends EntityPathBase<BaseObject> {

    private static final long serialVersionUID = -1245127516L;

    /**
     * Shared instance whose alias is baseObject.
     */
    public static final QBaseObject baseObject = new QBaseObject("baseObject");

    /**
     * These path names must match BaseObject's field names, so renaming a field there means
     * renaming it here.
     */
    public final DateTimePath<Date> createdTime = createDateTime("createdTime", Date.class);

    public final StringPath creator = createString("creator");

    public final StringPath id = createString("id");

    public final DateTimePath<Date> modifiedTime = createDateTime("modifiedTime", Date.class);

    public final StringPath modifier = createString("modifier");

    public QBaseObject(String variable) {
        super(BaseObject.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes the type from the given path, so a subclass entity's path keeps its own type.
     */
    public QBaseObject(Path<? extends BaseObject> path) {
        super(path.getType(), path.getMetadata());
    }

    public QBaseObject(PathMetadata metadata) {
        super(BaseObject.class, metadata);
    }

}
