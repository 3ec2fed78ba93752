package logger;

public class Log {

	/*
	 * Mehtod :			INFO
	 * Purpose:			To write a message as a line on standard output
	 * Arguments: 		String message
	 * Return Value: 	void
	 */
	public static void INFO(String message){
		System.out.println(message);
	}
}
