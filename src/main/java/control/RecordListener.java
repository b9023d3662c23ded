package control;

public interface RecordListener {
}
