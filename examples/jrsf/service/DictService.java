package examples.jrsf.service;

import com.solvono.data.service.DataDictService;
import examples.jrsf.Dict;
import examples.jrsf.DictViewModel;
import org.springframework.stereotype.Service;

/**
 * The data dictionary that DataDictUtils reads; it has no controller of its own, so /api/Dict is
 * generated (ControllerBeanFactoryPostProcessor).
 */
@Service
public class DictService extends DataDictService<DictViewModel, Dict> {
}
