package portfolio;

public class Position {
}
