package com.solvono.common.resource;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 资源描述: a resource's name, display name and fields.
 */
@Getter
@Setter
public class ResourceViewModel {
    String resourceName;
    String displayName;
    String fullName;
    List<FieldViewModel> fields;
}
