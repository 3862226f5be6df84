/*
 * Describes GfdInfo as typed Querydsl paths. The static gfdInfo root is combined with id and audit
 * paths from a QBaseObject that shares that root. Four Float readings plus the packageId and topic
 * strings are created here by name. Extra aliases come from the constructors.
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
 * QGfdInfo is a Querydsl query type for GfdInfo
 */
public class QGfdInfo extends EntityPathBase<GfdInfo> {

    private static final long serialVersionUID = -1609929778L;

    public static final QGfdInfo gfdInfo = new QGfdInfo("gfdInfo");

    /**
     * Shares this object's root, so it must be initialized before the inherited fields that copy
     * its paths.
     */
    public final QBaseObject _super = new QBaseObject(this);

    //inherited
    public final DateTimePath<java.util.Date> createdTime = _super.createdTime;

    //inherited
    public final StringPath creator = _super.creator;

    /**
     * The name strings must match the GfdInfo property names exactly, including case and
     * underscores, because paths are resolved by name when the query runs.
     */
    public final NumberPath<Float> GFD_H_12V = createNumber("GFD_H_12V", Float.class);

    public final NumberPath<Float> GFD_H_375V = createNumber("GFD_H_375V", Float.class);

    public final NumberPath<Float> GFD_L_12V = createNumber("GFD_L_12V", Float.class);

    public final NumberPath<Float> GFD_L_375V = createNumber("GFD_L_375V", Float.class);

    /**
     * packageId and topic also exist as string paths in QCtrlInfo, QPowerInfo and QSfpInfo, so a
     * filter on them can be written the same way against each entity.
     */
    public final StringPath packageId = createString("packageId");

    //inherited
    public final StringPath id = _super.id;

    //inherited
    public final DateTimePath<java.util.Date> modifiedTime = _super.modifiedTime;

    //inherited
    public final StringPath modifier = _super.modifier;

    public final StringPath topic = createString("topic");

    public QGfdInfo(String variable) {
        super(GfdInfo.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes type and metadata from an existing path, so a subclass-typed path keeps its own parent
     * and alias.
     */
    public QGfdInfo(Path<? extends GfdInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    public QGfdInfo(PathMetadata metadata) {
        super(GfdInfo.class, metadata);
    }

}
