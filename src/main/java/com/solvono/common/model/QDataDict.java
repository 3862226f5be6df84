/*
 * Querydsl query type for DataDict: each public field is a typed path used to build conditions and
 * projections, such as dataDict.dvalue.gt(3). Paths for the base fields come from QBaseObject
 * through _super, while the rest are created here by property name, so each string must match a
 * DataDict field and change with it.
 */
package com.solvono.common.model;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

/**
 * QDataDict is a Querydsl query type for DataDict
 */
public class QDataDict extends EntityPathBase<DataDict> {

    private static final long serialVersionUID = 2021166046L;

    /**
     * Default instance aliased "dataDict" in queries; create another through the String
     * constructor to join the type with itself.
     */
    public static final QDataDict dataDict = new QDataDict("dataDict");

    public final QBaseObject _super = new QBaseObject(this);

    public final DateTimePath<Date> createdTime = _super.createdTime;

    //inherited
    public final StringPath creator = _super.creator;

    public final StringPath description = createString("description");

    public final StringPath dname = createString("dname");

    public final NumberPath<Integer> dvalue = createNumber("dvalue", Integer.class);

    //inherited
    public final StringPath id = _super.id;

    public final DateTimePath<Date> modifiedTime = _super.modifiedTime;

    //inherited
    public final StringPath modifier = _super.modifier;

    public final StringPath parentId = createString("parentId");

    public final StringPath power = createString("power");

    public final NumberPath<Integer> typeId = createNumber("typeId", Integer.class);

    /**
     * Uses the property name, not the max_value column, since paths follow the Java field.
     */
    public final NumberPath<Integer> maxValue = createNumber("maxValue", Integer.class);
    public final NumberPath<Integer> viewType = createNumber("viewType", Integer.class);

    public final BooleanPath editable = createBoolean("editable");

    public final StringPath dcode = createString("dcode");

    public final StringPath dgroup = createString("dgroup");

    public QDataDict(String variable) {
        super(DataDict.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Copies type and metadata from an existing path, so the result can stand for a subtype of
     * DataDict.
     */
    public QDataDict(Path<? extends DataDict> path) {
        super(path.getType(), path.getMetadata());
    }

    public QDataDict(PathMetadata metadata) {
        super(DataDict.class, metadata);
    }

}
