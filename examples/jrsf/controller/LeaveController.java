package examples.jrsf.controller;

import com.solvono.server.controller.BaseController;
import examples.jrsf.LeaveViewModel;
import examples.jrsf.service.LeaveService;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The Leave resource's own controller, so none is generated for it.
 */
@RestController
@RequestMapping("/api/Leave")
public class LeaveController extends BaseController<LeaveService, LeaveViewModel> {
}
