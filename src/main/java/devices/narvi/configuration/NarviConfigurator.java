/*
 * Runs one job against a board through native calls in libifcel: load the FPGA, or erase, program
 * and verify flash, or, with no setup, a fixed-size erase. InitConfigurator must be called first,
 * since it puts the native handle into the shared DeviceInfo that every later call reads. run()
 * then releases the handle, sets it to 0 and posts Done or Failed to the callback on the JavaFX
 * thread.
 */
package devices.narvi.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class NarviConfigurator implements Runnable{
		
	private DeviceInfo NarviInfo;
	NarviConfigurationSetup NarviConfigSetup;
	private BitStream BitStream;
	private Callback ProgressCallBack;
	private Boolean auto = false;
	
	static {
		// Executed once when the class loads; if the library is not found, the class cannot be
		// loaded.
		System.loadLibrary("libifcel");
	}
		
		
	/**
	 * The returned handle is the first argument of every other native call except the JEDEC read.
	 */
	private native long NarviInitConfigurator(DeviceInfo FTDIInfo, boolean errorReporting);
	private native void NarviAssertProgB(long handle,boolean Rst);
	private native int NarviProgFPGA(long handle,byte [] iBitStream,int iLength);
	
	private native int NarviGetFlashJEDEC();
	private native int NarviSectorErase(long handle,int Address);
	private native int NarviProgramFlash(long handle,byte [] iBitStream,int iLength);
	private native int NarviVerifyFlash(long handle,byte [] iBitStream,int iLength);
		
		
	private native int NarviDeInitConfigurator(long handle,boolean errorReporting);
	
	/**
	 * With no setup, BitStream stays null and run() goes to the fixed-size erase branch.
	 */
	public NarviConfigurator(DeviceInfo NarviInfo) {
		this.NarviInfo = NarviInfo;
		this.NarviConfigSetup = null;
		ProgressCallBack = null;
	}
	
	public NarviConfigurator(DeviceInfo NarviInfo, NarviConfigurationSetup NarviConfigSetup) 
	{
		this.NarviInfo = NarviInfo;
		this.NarviConfigSetup = NarviConfigSetup;
		this.BitStream = NarviConfigSetup.getBitStream();
		ProgressCallBack = null;
	}
	
	/**
	 * When auto is true, results go to prog_update rather than iAmDone.
	 */
	public NarviConfigurator(DeviceInfo NarviInfo, NarviConfigurationSetup NarviConfigSetup, Boolean auto) 
	{
		this.NarviInfo = NarviInfo;
		this.NarviConfigSetup = NarviConfigSetup;
		this.BitStream = NarviConfigSetup.getBitStream();
		this.auto = auto;
		ProgressCallBack = null;
	}

	/**
	 * Must precede run() and AssertProgB, which only read the handle from NarviInfo.
	 */
	public void InitConfigurator() throws IFCEException
	{
		NarviInfo.setFTHandle(NarviInitConfigurator(NarviInfo, false));
	}
	
	public void setProgressCallback(Callback ProgressCallBack)
	{
		this.ProgressCallBack = ProgressCallBack;
	}
	
	public interface Callback {
		void iAmDone(int iAction, int iMode);
		
		void prog_update(int Action, double n);
	}
	
	public void AssertProgB(boolean Assert)
	{
		NarviAssertProgB(NarviInfo.getFTHandle(), Assert);
	}
	
	@Override
	public void run() {
		try {
		int status;
		
		byte [] bitStreamData = null;
		if (BitStream != null)
			bitStreamData = BitStream.GetData();
		// Turns true once any flash step runs, and is passed as the second argument of the native
		// de-init.
		boolean PulsePROGB = false;
		
		// Here 1 means success; a setup that requests nothing keeps 1 and reports Done.
		status = 1;
		
		if (this.NarviConfigSetup != null)
		{
			// FPGA loading takes precedence over flash, and flash work also needs erase, program
			// or verify to be chosen.
			if (this.NarviConfigSetup.isProgramFPGA() )
			{
				status = NarviProgFPGA(NarviInfo.getFTHandle(), bitStreamData, bitStreamData.length);
				// A native 0 is turned into 1, so both mean success and anything else fails; the
				// JEDEC result below is handled the same way.
				if (status == 0)
					status = 1;
			}
			else if (this.NarviConfigSetup.isProgramFlash() && (this.NarviConfigSetup.isErase() || this.NarviConfigSetup.isProgram() || this.NarviConfigSetup.isVerify())        )
			{
					status = NarviGetFlashJEDEC();
					if (status == 0)
						status = 1;
					if (status == 1)
					{	
						if (this.NarviConfigSetup.isErase() )
						{
							// The erase is passed the data length, for example 4000000 for a
							// 4000000-byte file.
							status = NarviSectorErase(NarviInfo.getFTHandle(), bitStreamData.length );
							PulsePROGB = true;
						}
						// Program and verify each go ahead only while status is still 1, so one
						// failure skips the steps after it.
						if (this.NarviConfigSetup.isProgram() && status == 1)
						{
							status = NarviProgramFlash(NarviInfo.getFTHandle(), bitStreamData, bitStreamData.length);
							PulsePROGB = true;
						}
						if (this.NarviConfigSetup.isVerify() && status == 1)
						{
							status = NarviVerifyFlash(NarviInfo.getFTHandle(), bitStreamData, bitStreamData.length);
							PulsePROGB = true;
						}
					}
					
			}
		}
		else
		{
			status = NarviGetFlashJEDEC();
			if (status == 0)
				status = 1;
			// The erase runs only when the JEDEC read gave 0 or 1, and it receives the fixed value
			// 16777216 in place of a data length.
			if (status == 1)
				status = NarviSectorErase(NarviInfo.getFTHandle(), 16777216 );
		}
		
		// The handle is released and then zeroed before the result is posted.
		NarviDeInitConfigurator(NarviInfo.getFTHandle(), PulsePROGB);

		NarviInfo.setFTHandle(0);
		
		// 4 and 5 match the Done and Failed codes in NarviConfigurationSetup.setAction.
		if (status == 1)
			ProgressCallback(4, 0);
		else
			ProgressCallback(5, 0);
		}catch(IOException ee)
		{
			// On this path the handle is released and the Failed code is posted.
			ee.printStackTrace();
			NarviDeInitConfigurator(NarviInfo.getFTHandle(), false);
			NarviInfo.setFTHandle(0);
			ProgressCallback(5, 0);
		}
		
		
	}
	
	private void ProgressCallback(final int Action, final int Mode)
	{
		// Nothing is posted without a callback; runLater moves the call to the JavaFX thread, and
		// Mode becomes a double for prog_update.
		if (ProgressCallBack != null & !auto)
		{
			Platform.runLater(new Runnable() {
				@Override
				public void run() 
				{
					ProgressCallBack.iAmDone(Action, Mode);
				}});
		}
		else if (ProgressCallBack != null & auto)
		{
			Platform.runLater(new Runnable() {
				@Override
				public void run() 
				{
					ProgressCallBack.prog_update(Action, Mode);
				}});
		}
	}
	
	/**
	 * Releases the handle without resetting the value kept in NarviInfo.
	 */
	public void DeInitConfigurator()
	{
		NarviDeInitConfigurator(NarviInfo.getFTHandle(), false);	
	}

}
