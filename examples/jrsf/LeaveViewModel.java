package examples.jrsf;

import com.solvono.common.annotation.EvFieldAnnotation;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.DataDictViewModel;
import lombok.Getter;
import lombok.Setter;

/**
 * Leave request as the API shows it; its type is an entry of the dictionary "请假类型".
 */
@Getter
@Setter
public class LeaveViewModel extends BaseViewModel {

    @EvFieldAnnotation(displayName = "请假类型", dataDict = "请假类型")
    private DataDictViewModel type;

    private Integer days;

    private String reason;

    /**
     * Set by the process engine's callbacks: 审批中, 已批准, 已撤销.
     */
    private String state;
}
