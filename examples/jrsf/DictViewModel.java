package examples.jrsf;

import com.solvono.common.viewmodel.DataDictViewModel;

/**
 * A dictionary entry as the API (/api/Dict) shows it.
 */
public class DictViewModel extends DataDictViewModel {
}
