package control;

public class OrderTypes {
}
