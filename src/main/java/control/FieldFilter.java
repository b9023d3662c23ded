package control;

public class FieldFilter {
}
