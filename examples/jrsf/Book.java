/*
 * JPA entity for table example_book that holds a book's name, author, page count and cover, with
 * Lombok accessors.
 */
package examples.jrsf;

import com.solvono.common.model.BaseObject;
import lombok.Getter;
import lombok.Setter;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The example's resource: a book.
 */
@Getter
@Setter
@Entity
@Table(name = "example_book")
public class Book extends BaseObject {
    private String name;
    private String author;
    private Integer pages;
    private String cover;
}
