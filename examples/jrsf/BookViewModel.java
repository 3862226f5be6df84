/*
 * API and Excel view of a book. Its fields carry display names, export flags and validation rules.
 * Because of ExcelIgnoreUnannotated, Excel reads and writes only the fields that have an
 * ExcelProperty.
 */
package examples.jrsf;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import com.solvono.common.annotation.EvFieldAnnotation;
import com.solvono.common.annotation.JrsfField;
import com.solvono.common.annotation.JrsfViewModel;
import com.solvono.common.viewmodel.BaseFile;
import lombok.Getter;
import lombok.Setter;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

/**
 * Book as the API shows it; a file uploaded with it (/file/upload/Book) becomes its cover.
 */
@Getter
@Setter
@JrsfViewModel(displayName = "图书")
@ExcelIgnoreUnannotated
public class BookViewModel extends BaseFile {

    /**
     * Flagged unique for the framework and validated as non-blank with at most 50 characters, so a
     * 51-character name is rejected.
     */
    @JrsfField(displayName = "书名")
    @EvFieldAnnotation(displayName = "书名", isExport = true, unique = true)
    @ExcelProperty("书名")
    @NotBlank
    @Size(max = 50)
    private String name;

    @JrsfField(displayName = "作者")
    @EvFieldAnnotation(displayName = "作者", isExport = true)
    @ExcelProperty("作者")
    @Size(max = 30)
    private String author;

    @JrsfField(displayName = "页数")
    @EvFieldAnnotation(displayName = "页数", isExport = true)
    @ExcelProperty("页数")
    @Min(1)
    private Integer pages;

    /**
     * Has no ExcelProperty, so Excel leaves it out. BookService.add fills it with the relative
     * path of the stored upload.
     */
    @JrsfField(displayName = "封面")
    private String cover;
}
