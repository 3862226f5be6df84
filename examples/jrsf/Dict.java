package examples.jrsf;

import com.solvono.common.model.DataDict;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The example's data dictionary (typeId -1: the dictionaries; their dvalue is the typeId of their
 * entries).
 */
@Entity
@Table(name = "example_dict")
public class Dict extends DataDict {
}
