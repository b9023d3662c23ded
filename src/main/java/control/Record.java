package control;

public class Record {
}
