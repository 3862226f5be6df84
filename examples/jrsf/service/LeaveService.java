package examples.jrsf.service;

import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.process.viewmodel.ProcessViewModel;
import com.solvono.common.service.IProcessTaskListener;
import com.solvono.common.tools.DataDictUtils;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.ResultSet;
import com.solvono.data.service.JrsfProcessService;
import examples.jrsf.Leave;
import examples.jrsf.LeaveViewModel;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.persistence.LockModeType;

/**
 * Leave requests (/api/Leave): started and approved through the process engine
 * (/process/resource/Leave/...), whose callbacks set the state. The type is stored as its
 * dictionary value and shown with its name.
 */
@Service
public class LeaveService extends JrsfProcessService<LeaveViewModel, Leave> implements IProcessTaskListener {

    /**
     * Written at once: the engine's callbacks for a process started with it then wait for the row
     * (setState) until the start commits.
     */
    @Transactional
    @Override
    public LeaveViewModel add(LeaveViewModel viewModel) {
        LeaveViewModel added = super.add(nameToValue(viewModel));
        getDao().getEntityManager().flush();
        return added;
    }

    @Transactional
    @Override
    public LeaveViewModel update(LeaveViewModel viewModel) {
        return super.update(nameToValue(viewModel));
    }

    @Override
    public LeaveViewModel getObjectByKey(String id) {
        LeaveViewModel viewModel = super.getObjectByKey(id);
        return viewModel == null ? null : (LeaveViewModel) DataDictUtils.valueToName(viewModel);
    }

    @Override
    public ResultSet<LeaveViewModel> getObjects(LeaveViewModel viewModel, String condition, int pageSize, int pageIndex, String orderBy) {
        return DataDictUtils.valueToName(super.getObjects(viewModel, condition, pageSize, pageIndex, orderBy));
    }

    private LeaveViewModel nameToValue(LeaveViewModel viewModel) {
        try {
            return (LeaveViewModel) DataDictUtils.nameToValue(viewModel);
        } catch (ReflectiveOperationException ex) {
            throw new JrsfServiceException(ex);
        }
    }

    @Transactional
    @Override
    public void processStarted(ProcessViewModel processViewModel) {
        setState(processViewModel.getBusinessId(), "审批中");
    }

    @Transactional
    @Override
    public void processComplete(String id) {
        setState(id, "已批准");
    }

    @Transactional
    @Override
    public void processTerminate(String id) {
        setState(id, "已撤销");
    }

    /**
     * The row is read for update: a callback may come while the request that started or executed
     * the process has not yet committed.
     */
    private void setState(String id, String state) {
        Leave leave = getDao().getEntityManager().find(Leave.class, id, LockModeType.PESSIMISTIC_WRITE);
        if (leave != null) {
            leave.setState(state);
            save(leave);
        }
    }

    @Override
    public void create(String taskId, String taskName) {
        EvLog.info("请假审批任务创建: " + taskName + " " + taskId);
    }

    @Override
    public void assignment(String processInstanceId, String taskId, String assignee) {
        EvLog.info("请假审批任务指派: " + taskId + " -> " + assignee + " (" + processInstanceId + ")");
    }

    @Override
    public void complete(String processInstanceId, String taskId, String assignee) {
        EvLog.info("请假审批任务完成: " + taskId + " by " + assignee + " (" + processInstanceId + ")");
    }

    @Override
    public void delete(String processInstanceId, String taskId) {
        EvLog.info("请假审批任务删除: " + taskId + " (" + processInstanceId + ")");
    }
}
