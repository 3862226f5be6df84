/*
 * Describes LogInfo as typed Querydsl paths. The static logInfo root shares its metadata with a
 * QBaseObject that supplies the id and audit paths. The log properties are created here by name,
 * covering text, Float and date types. Further aliases are made through the constructors.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.QBaseObject;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QLogInfo is a Querydsl query type for LogInfo
 */
public class QLogInfo extends EntityPathBase<LogInfo> {

    private static final long serialVersionUID = -1206945747L;

    public static final QLogInfo logInfo = new QLogInfo("logInfo");

    /**
     * Must precede the inherited fields, whose initializers read its paths in declaration order.
     */
    public final QBaseObject _super = new QBaseObject(this);

    //inherited
    public final DateTimePath<java.util.Date> createdTime = _super.createdTime;

    //inherited
    public final StringPath creator = _super.creator;

    /**
     * Typed as Float, so equality filters need Float operands, for example equipmentType.eq(2f).
     * An int argument boxes to Integer and does not compile against NumberPath<Float>.
     */
    public final NumberPath<Float> equipmentType = createNumber("equipmentType", Float.class);

    //inherited
    public final StringPath id = _super.id;

    public final StringPath logDetail = createString("logDetail");

    public final StringPath logGrade = createString("logGrade");

    public final StringPath logSource = createString("logSource");

    /**
     * Unlike the inherited createdTime and modifiedTime, this date path is a property of LogInfo
     * itself. DateTimePath allows ranges such as between(from, to) and ordering with desc().
     */
    public final DateTimePath<java.util.Date> logTime = createDateTime("logTime", java.util.Date.class);

    public final NumberPath<Float> logType = createNumber("logType", Float.class);

    //inherited
    public final DateTimePath<java.util.Date> modifiedTime = _super.modifiedTime;

    //inherited
    public final StringPath modifier = _super.modifier;

    /**
     * Root constructor; the variable is the alias rendered in the query.
     */
    public QLogInfo(String variable) {
        super(LogInfo.class, PathMetadataFactory.forVariable(variable));
    }

    public QLogInfo(Path<? extends LogInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    public QLogInfo(PathMetadata metadata) {
        super(LogInfo.class, metadata);
    }

}
