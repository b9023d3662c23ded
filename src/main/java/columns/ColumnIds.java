package columns;

public class ColumnIds {
}
