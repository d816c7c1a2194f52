package ixberex;

/**
 * Reports pendingValue to the listener every sleepMillis while it is nonzero, and zero means idle.
 */
public class TickThread extends Thread{

	//--------------------------------------------------------------------------
	// constructor
	//--------------------------------------------------------------------------
	public TickThread(ValueListener listener) {

		//保存调用者接口。
		this.listener = listener;
	}

	//--------------------------------------------------------------------------
	//  fields
	//--------------------------------------------------------------------------
	// 执行消息循环的标志。
	private volatile boolean stopped = false;

	// 暂停时间。
	private long sleepMillis = 150;

	// 该消息被推送给调用者。
	private volatile int pendingValue = 0;

	//调用者的接口。
	private final ValueListener listener;

	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------
	/**
	 * 停止线程。
	 *
	 */
	public void halt(){
		stopped = true;
	}

	/**
	 * 获得等待消息
	 */
	public int getPendingValue(){
		return pendingValue;
	}

	/**
	 * 设置休眠时间。
	 *
	 */
	public void setDelay(long delay) {
		this.sleepMillis = delay;
	}

	/**
	 * 设置消息
	 *
	 */
	public synchronized void setPendingValue(int pendingValue){
		this.pendingValue = pendingValue;
	}

	/**
 	 * 清除等待消息。
	 *
 	 */
	public synchronized void clearPending(int pendingValue){
		// Clears only if the value is still current, so a newer value set meanwhile survives.
		if (pendingValue == this.pendingValue)
		{
			this.pendingValue = 0;
		}
	}

	/**
	 * 运行消息线程。
 	 *
 	 */
	public void run(){

		// The value is not consumed, so it repeats each tick until cleared. A halt() takes effect
		// after the current sleep.
		while (!stopped){
			// Read once, so the value reported is the one that ended the wait.
			int value;
			while ((value = pendingValue) == 0 && !stopped){
				Thread.yield();
			}
			//报告调用者消息
			listener.onValueChanged(value);
			//休眠。
			try
			{
				sleep(sleepMillis);
			}catch (Exception e){
			}
		}
	}

}
