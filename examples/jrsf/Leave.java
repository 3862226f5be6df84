package examples.jrsf;

import com.solvono.common.model.BaseObject;
import lombok.Getter;
import lombok.Setter;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The example's process resource: a leave request, approved through the process engine.
 */
@Getter
@Setter
@Entity
@Table(name = "example_leave")
public class Leave extends BaseObject {
    private Integer type;
    private Integer days;
    private String reason;
    private String state;
}
