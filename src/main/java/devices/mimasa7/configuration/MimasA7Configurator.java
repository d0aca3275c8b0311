/*
 * Runs one job against a board through native calls in libifcel: load the FPGA, or erase, program
 * and verify flash, or, with no setup, a fixed-size erase. InitConfigurator must run first,
 * because it stores the native handle in the shared DeviceInfo and every later call reads it back
 * from there. run() then releases the handle, sets it to 0 and posts a Done or Failed code to the
 * callback on the JavaFX thread.
 */
package devices.mimasa7.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.IOException;

import javafx.application.Platform;

public class MimasA7Configurator implements Runnable{
		
	private DeviceInfo MimasA7Info;
	MimasA7ConfigurationSetup MimasA7ConfigSetup;
	private BitStream BitStream;
	private Callback ProgressCallBack;
	private Boolean auto = false;
	
	static {
		// Runs once when the class loads, before any native method is bound; if the library can't
		// be found, loading the class fails with an error.
		System.loadLibrary("libifcel");
	}
		
		
	/**
	 * Its result becomes the handle that every other native call takes first, except the JEDEC
	 * read, which takes no arguments.
	 */
	private native long MimasA7InitConfigurator(DeviceInfo FTDIInfo, boolean errorReporting);
	private native void MimasA7AssertProgB(long handle,boolean Rst);
	private native int MimasA7ProgFPGA(long handle,byte [] iBitStream,int iLength);
	
	private native int MimasA7GetFlashJEDEC();
	private native int MimasA7SectorErase(long handle,int Address);
	private native int MimasA7ProgramFlash(long handle,byte [] iBitStream,int iLength);
	private native int MimasA7VerifyFlash(long handle,byte [] iBitStream,int iLength);
		
		
	private native int MimasA7DeInitConfigurator(long handle,boolean errorReporting);
	
	/**
	 * Without a setup, BitStream stays null and run() takes the fixed-size erase branch.
	 */
	public MimasA7Configurator(DeviceInfo MimasA7Info) {
		this.MimasA7Info = MimasA7Info;
		this.MimasA7ConfigSetup = null;
		ProgressCallBack = null;
	}
	
	public MimasA7Configurator(DeviceInfo MimasA7Info, MimasA7ConfigurationSetup MimasA7ConfigSetup) 
	{
		this.MimasA7Info = MimasA7Info;
		this.MimasA7ConfigSetup = MimasA7ConfigSetup;
		this.BitStream = MimasA7ConfigSetup.getBitStream();
		ProgressCallBack = null;
	}
	
	/**
	 * With auto true, ProgressCallback reports through prog_update instead of iAmDone.
	 */
	public MimasA7Configurator(DeviceInfo MimasA7Info, MimasA7ConfigurationSetup MimasA7ConfigSetup, Boolean auto) 
	{
		this.MimasA7Info = MimasA7Info;
		this.MimasA7ConfigSetup = MimasA7ConfigSetup;
		this.BitStream = MimasA7ConfigSetup.getBitStream();
		this.auto = auto;
		ProgressCallBack = null;
	}

	/**
	 * Needed before run() or AssertProgB, since both read the handle from MimasA7Info and neither
	 * opens one.
	 */
	public void InitConfigurator() throws IFCEException
	{
		MimasA7Info.setFTHandle(MimasA7InitConfigurator(MimasA7Info, false));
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
		MimasA7AssertProgB(MimasA7Info.getFTHandle(), Assert);
	}
	
	@Override
	public void run() {
		try {
		int status;
		
		// GetData drops a .bit file's header up to the sync word; a .bin file is used whole.
		byte [] bitStreamData = null;
		if (BitStream != null)
			bitStreamData = BitStream.GetData();
		// Set once any flash step runs, and handed to the native de-init call as its second
		// argument.
		boolean PulsePROGB = false;
		
		// A status of 1 means success throughout; a setup that asks for nothing leaves it at 1,
		// and Done is reported.
		status = 1;
		
		if (this.MimasA7ConfigSetup != null)
		{
			// FPGA loading wins when both it and flash are chosen; flash work also needs at least
			// one of erase, program or verify.
			if (this.MimasA7ConfigSetup.isProgramFPGA() )
			{
				status = MimasA7ProgFPGA(MimasA7Info.getFTHandle(), bitStreamData, bitStreamData.length);
				// The native 0 is folded into 1, so both count as success, and any other value
				// counts as failure; the JEDEC read below is treated the same way.
				if (status == 0)
					status = 1;
			}
			else if (this.MimasA7ConfigSetup.isProgramFlash() && (this.MimasA7ConfigSetup.isErase() || this.MimasA7ConfigSetup.isProgram() || this.MimasA7ConfigSetup.isVerify())        )
			{
					status = MimasA7GetFlashJEDEC();
					if (status == 0)
						status = 1;
					if (status == 1)
					{	
						if (this.MimasA7ConfigSetup.isErase() )
						{
							// Erase is given the data length, so a 4000000-byte file passes
							// 4000000.
							status = MimasA7SectorErase(MimasA7Info.getFTHandle(), bitStreamData.length );
							PulsePROGB = true;
						}
						// Each later step runs only while status is still 1, so a failed erase
						// skips program and verify, and a failed program skips verify.
						if (this.MimasA7ConfigSetup.isProgram() && status == 1)
						{
							status = MimasA7ProgramFlash(MimasA7Info.getFTHandle(), bitStreamData, bitStreamData.length);
							PulsePROGB = true;
						}
						if (this.MimasA7ConfigSetup.isVerify() && status == 1)
						{
							status = MimasA7VerifyFlash(MimasA7Info.getFTHandle(), bitStreamData, bitStreamData.length);
							PulsePROGB = true;
						}
					}
					
			}
		}
		else
		{
			status = MimasA7GetFlashJEDEC();
			if (status == 0)
				status = 1;
			// The erase is given the fixed value 16777216 instead of a data length, and its result
			// alone decides Done or Failed.
			status = MimasA7SectorErase(MimasA7Info.getFTHandle(), 16777216 );
		}
		
		// The handle is released before the result is posted and then zeroed, so the finally block
		// sees it as already closed.
		MimasA7DeInitConfigurator(MimasA7Info.getFTHandle(), PulsePROGB);

		MimasA7Info.setFTHandle(0);
		
		// 4 and 5 match the Done and Failed codes in MimasA7ConfigurationSetup.setAction.
		if (status == 1)
			ProgressCallback(4, 0);
		else
			ProgressCallback(5, 0);
		}catch(IOException ee)
		{
			// On this path the job is reported as failed.
			ee.printStackTrace();
			// It is closed with false, then zeroed, so the finally block skips a second release.
			MimasA7DeInitConfigurator(MimasA7Info.getFTHandle(), false);
			MimasA7Info.setFTHandle(0);
			ProgressCallback(5, 0);
		}
		finally
		{
			// This covers exits the catch doesn't handle, such as an unchecked exception thrown
			// inside the try.
			if (MimasA7Info.getFTHandle() != 0)
			{
				MimasA7DeInitConfigurator(MimasA7Info.getFTHandle(), false);
				MimasA7Info.setFTHandle(0);
			}
		}
		
		
	}
	
	private void ProgressCallback(final int Action, final int Mode)
	{
		// Nothing is posted when no callback is set; runLater queues the call onto the JavaFX
		// thread, and Mode is widened to double for prog_update.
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
	 * Releases the handle but leaves the value stored in MimasA7Info as it is.
	 */
	public void DeInitConfigurator()
	{
		MimasA7DeInitConfigurator(MimasA7Info.getFTHandle(), false);	
	}

}
