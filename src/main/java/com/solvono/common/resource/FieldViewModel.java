/*
 * Describes one resource field; relObject nests another resource description.
 */
package com.solvono.common.resource;

import lombok.Getter;
import lombok.Setter;

/**
 * 资源字段描述
 */
@Getter
@Setter
public class FieldViewModel {
    String fieldName;
    String displayName;
    String fieldType;
    Integer maxLength;
    ResourceViewModel relObject;
}
