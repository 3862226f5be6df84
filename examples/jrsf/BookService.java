package examples.jrsf;

import com.solvono.common.authority.AuthIgnore;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.JrsfFileUtils;
import com.solvono.common.tools.ResultSet;
import com.solvono.data.service.JrsfService;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Book resource (/api/Book): reading a book or the list is open to anonymous callers
 * (/anonymous/Book), a filtered list (the view-model getObjects) and writing are not.
 */
@Service
public class BookService extends JrsfService<BookViewModel, Book> {

    @AuthIgnore
    @Override
    public BookViewModel getObjectByKey(String id) {
        return super.getObjectByKey(id);
    }

    @AuthIgnore
    @Override
    public ResultSet<BookViewModel> getObjects(String condition, int pageSize, int pageIndex, String orderBy) {
        return super.getObjects(condition, pageSize, pageIndex, orderBy);
    }

    /**
     * Stores an uploaded file under the upload folder (book/) as the cover, then adds the book.
     */
    @Transactional
    @Override
    public BookViewModel add(BookViewModel viewModel) {
        if (viewModel.getFile() != null) {
            String fileName = EvString.getUUID() + viewModel.getFile().getOriginalFilename();
            JrsfFileUtils.saveFile(viewModel.getFile(), JrsfFileUtils.getFullPath("book/"), fileName);
            viewModel.setCover("book/" + fileName);
        }
        return super.add(viewModel);
    }

    /**
     * POST /api/Book/countByAuthor with the author's name as body: how many books they wrote.
     */
    public int countByAuthor(String author) {
        BookViewModel condition = new BookViewModel();
        condition.setAuthor(author);
        return getObjects(condition, null, -1, -1, null).getTotal();
    }
}
