package app.contract;

public class Contract {
}
