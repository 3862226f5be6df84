/*
 * Provides typed query paths for ConfigInfo so Querydsl queries can refer to its properties. It
 * has a shared static root and string, integer and boolean paths for each configuration property.
 * The inherited base fields are exposed through a QBaseObject view of the same root. Predicates
 * are built from these fields, as in QConfigInfo.configInfo.Rport.eq(8080).
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.QBaseObject;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QConfigInfo is a Querydsl query type for ConfigInfo
 */

public class QConfigInfo extends EntityPathBase<ConfigInfo> {

    /**
     * EntityPathBase is serializable. This fixed value keeps serialised paths readable as long as
     * the class shape stays compatible.
     */
    private static final long serialVersionUID = -2041564395L;

    /**
     * Default root whose alias is configInfo. Use a constructor below when a query needs a second,
     * independently aliased root.
     */
    public static final QConfigInfo configInfo = new QConfigInfo("configInfo");

    /**
     * This must stay declared above the inherited paths that read it, because instance fields
     * initialise in textual order.
     */
    public final QBaseObject _super = new QBaseObject(this);

    //inherited
    public final DateTimePath<java.util.Date> createdTime = _super.createdTime;

    //inherited
    public final StringPath creator = _super.creator;

    /**
     * The string must match the entity property name exactly, including case, as with GFDTime and
     * UDP_Port; a wrong case names a different property.
     */
    public final NumberPath<Integer> GFDTime = createNumber("GFDTime", Integer.class);

    public final StringPath HV = createString("HV");

    public final StringPath packageId = createString("packageId");

    //inherited
    public final StringPath id = _super.id;

    /**
     * As a BooleanPath, this supports predicates such as isTrue() and isFalse().
     */
    public final BooleanPath MASTER = createBoolean("MASTER");

    //inherited
    public final DateTimePath<java.util.Date> modifiedTime = _super.modifiedTime;

    //inherited
    public final StringPath modifier = _super.modifier;

    public final StringPath NIP = createString("NIP");

    public final NumberPath<Integer> Nport = createNumber("Nport", Integer.class);

    public final NumberPath<Integer> RES1 = createNumber("RES1", Integer.class);

    public final NumberPath<Integer> RES2 = createNumber("RES2", Integer.class);

    public final NumberPath<Integer> RES3 = createNumber("RES3", Integer.class);

    public final NumberPath<Integer> RES4 = createNumber("RES4", Integer.class);

    public final NumberPath<Integer> RES5 = createNumber("RES5", Integer.class);

    public final StringPath RIP = createString("RIP");

    public final NumberPath<Integer> Rport = createNumber("Rport", Integer.class);

    public final StringPath SV = createString("SV");

    /**
     * The numbered paths are independent Integer paths; each one is named by its own string.
     */
    public final NumberPath<Integer> THR1 = createNumber("THR1", Integer.class);

    public final NumberPath<Integer> THR2 = createNumber("THR2", Integer.class);

    public final NumberPath<Integer> THR3 = createNumber("THR3", Integer.class);

    public final NumberPath<Integer> THR4 = createNumber("THR4", Integer.class);

    public final NumberPath<Integer> THR5 = createNumber("THR5", Integer.class);

    public final StringPath topic = createString("topic");

    public final StringPath UDP_IP = createString("UDP_IP");

    public final NumberPath<Integer> UDP_Port = createNumber("UDP_Port", Integer.class);

    /**
     * Creates a root bound to the given alias name.
     */
    public QConfigInfo(String variable) {
        super(ConfigInfo.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Wraps an existing path, reusing its runtime type and metadata. The result addresses the same
     * alias or property path instead of creating a new root.
     */
    public QConfigInfo(Path<? extends ConfigInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Builds from prepared metadata, for example when this type is reached as a property of
     * another query type.
     */
    public QConfigInfo(PathMetadata metadata) {
        super(ConfigInfo.class, metadata);
    }

}
