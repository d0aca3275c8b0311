/*
 * Drives board programming from a worker thread through native calls into libifcel.
 * InitConfigurator must run first: it opens the device and stores the native handle in DeviceInfo,
 * which every later native call reads. run then either loads the user's bitstream into the FPGA or
 * loads a bundled helper bitstream and performs flash erase, program and verify. It then closes
 * the handle, sets it to 0 and reports the result through a Callback, so each run needs a fresh
 * InitConfigurator.
 */
package devices.mimasa7mini.configuration;

import bitstream.BitStream;

import devices.devicedb.DeviceInfo;

import exception.IFCEException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javafx.application.Platform;

public class MimasA7MiniConfigurator implements Runnable{
		
	private DeviceInfo MimasA7MiniInfo;
	MimasA7MiniConfigurationSetup MimasA7MiniConfigSetup;
	private BitStream BitStream;
	private byte [] BScanData;
	private Callback ProgressCallBack;
	private Boolean auto = false;
	
	static {
		// Loaded when the class initializes; if the library cannot be found, initialization fails
		// with UnsatisfiedLinkError.
		System.loadLibrary("libifcel");
	}
		
		
	private native long MimasA7MiniInitConfigurator(DeviceInfo FTDIInfo, boolean errorReporting);
	private native void MimasA7MiniAssertProgB(long handle,boolean Rst);
	private native int MimasA7MiniProgFPGA(long handle,byte [] iBitStream,int iLength);
	
	private native int MimasA7MiniBulkErase(long handle);
	private native int MimasA7MiniGetFlashJEDEC();
	private native int MimasA7MiniSectorErase(long handle,int Address);
	private native int MimasA7MiniProgramFlash(long handle,byte [] iBitStream,int iLength);
	private native int MimasA7MiniVerifyFlash(long handle,byte [] iBitStream,int iLength);
		
		
	private native int MimasA7MiniDeInitConfigurator(long handle,boolean errorReporting);
	
	public MimasA7MiniConfigurator(DeviceInfo MimasA7MiniInfo) {
		this.MimasA7MiniInfo = MimasA7MiniInfo;
		this.MimasA7MiniConfigSetup = null;
		ProgressCallBack = null;
		BScanData = null;
	}
	
	public MimasA7MiniConfigurator(DeviceInfo MimasA7MiniInfo, MimasA7MiniConfigurationSetup MimasA7MiniConfigSetup) 
	{
		this.MimasA7MiniInfo = MimasA7MiniInfo;
		this.MimasA7MiniConfigSetup = MimasA7MiniConfigSetup;
		this.BitStream = MimasA7MiniConfigSetup.getBitStream();
		ProgressCallBack = null;
		BScanData = null;
	}
	
	public MimasA7MiniConfigurator(DeviceInfo MimasA7MiniInfo, MimasA7MiniConfigurationSetup MimasA7MiniConfigSetup, Boolean auto) 
	{
		this.MimasA7MiniInfo = MimasA7MiniInfo;
		this.MimasA7MiniConfigSetup = MimasA7MiniConfigSetup;
		this.BitStream = MimasA7MiniConfigSetup.getBitStream();
		this.auto = auto;
		ProgressCallBack = null;
		BScanData = null;
	}

	public void InitConfigurator() throws IFCEException
	{
		MimasA7MiniInfo.setFTHandle(MimasA7MiniInitConfigurator(MimasA7MiniInfo, false));
	}
	
	public void setBitStream(BitStream bitStream)
	{
		this.BitStream = bitStream;
	}
	
	public void setProgressCallback(Callback ProgressCallBack)
	{
		this.ProgressCallBack = ProgressCallBack;
	}
	
	/**
	 * Receives the end-of-run code, 4 for success or 5 for failure; prog_update is used instead of
	 * iAmDone when auto is true.
	 */
	public interface Callback {
		void iAmDone(int iAction, int iMode);
		
		void prog_update(int Action, double n);
	}
	
	public void AssertProgB(boolean Assert)
	{
		MimasA7MiniAssertProgB(MimasA7MiniInfo.getFTHandle(), Assert);
	}
	
	@Override
	public void run() {
		try {
		int status;
		
		byte [] bitStreamData = null;
		if (BitStream != null)
			bitStreamData = BitStream.GetData();
		boolean PulsePROGB = false;
		
		status = 1;
		
		// The FPGA flag is tested first, so the flash path runs only when FPGA programming is off
		// and at least one flash step is on.
		if (this.MimasA7MiniConfigSetup != null)
		{
			if (this.MimasA7MiniConfigSetup.isProgramFPGA() )
			{
				status = MimasA7MiniProgFPGA(MimasA7MiniInfo.getFTHandle(), bitStreamData, bitStreamData.length);
				// Native status 0 and 1 both count as success: a return of 0 ends with code 4, a
				// return of 2 with code 5.
				if (status == 0)
					status = 1;
			}
			else if (this.MimasA7MiniConfigSetup.isProgramFlash() && (this.MimasA7MiniConfigSetup.isErase() || this.MimasA7MiniConfigSetup.isProgram() || this.MimasA7MiniConfigSetup.isVerify())        )
			{
					LoadBScanBitstream();
					status = MimasA7MiniProgFPGA(MimasA7MiniInfo.getFTHandle(), BScanData, BScanData.length);
					status = MimasA7MiniGetFlashJEDEC();
					if (status == 0)
						status = 1;
					if (status == 1)
					{	
						if (this.MimasA7MiniConfigSetup.isErase() )
						{
							status = MimasA7MiniSectorErase(MimasA7MiniInfo.getFTHandle(), bitStreamData.length );
							// PulsePROGB records that a flash step ran and is passed to the final
							// DeInit call as its boolean argument.
							PulsePROGB = true;
						}
						// Runs only while status is still 1, so a failed erase skips both program
						// and verify.
						if (this.MimasA7MiniConfigSetup.isProgram() && status == 1)
						{
							status = MimasA7MiniProgramFlash(MimasA7MiniInfo.getFTHandle(), bitStreamData, bitStreamData.length);
							PulsePROGB = true;
						}
						if (this.MimasA7MiniConfigSetup.isVerify() && status == 1)
						{
							status = MimasA7MiniVerifyFlash(MimasA7MiniInfo.getFTHandle(), bitStreamData, bitStreamData.length);
							PulsePROGB = true;
						}
					}
					
			}
		}
		else
		{
			LoadBScanBitstream();
			status = MimasA7MiniProgFPGA(MimasA7MiniInfo.getFTHandle(), BScanData, BScanData.length);
			status = MimasA7MiniGetFlashJEDEC();
			if (status == 0)
				status = 1;
			status = MimasA7MiniSectorErase(MimasA7MiniInfo.getFTHandle(), 16777216 );
		}
		
		MimasA7MiniDeInitConfigurator(MimasA7MiniInfo.getFTHandle(), PulsePROGB);

		MimasA7MiniInfo.setFTHandle(0);
		
		if (status == 1)
			ProgressCallback(4, 0);
		else
			ProgressCallback(5, 0);
		}catch(IOException ee)
		{
			// Only an IOException from loading the helper bitstream lands here; the device is
			// closed with false and code 5 is reported.
			ee.printStackTrace();
			MimasA7MiniDeInitConfigurator(MimasA7MiniInfo.getFTHandle(), false);
			MimasA7MiniInfo.setFTHandle(0);
			ProgressCallback(5, 0);
		}
		
		
	}
	
	private void ProgressCallback(final int Action, final int Mode)
	{
		// Posted through Platform.runLater because run executes off the JavaFX thread; with no
		// callback set, nothing is reported.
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
	
	public void DeInitConfigurator()
	{
		MimasA7MiniDeInitConfigurator(MimasA7MiniInfo.getFTHandle(), false);	
	}
	
	/**
	 * Reads the whole resource into memory, and the finally block closes the stream even if a read
	 * fails; a missing resource gives a null stream, so the first read throws
	 * NullPointerException.
	 */
	private void LoadBScanBitstream() throws IOException
	{
		ClassLoader classLoader = ClassLoader.getSystemClassLoader();
	
		InputStream istream = classLoader.getResourceAsStream("resources/bscan_spi/bscan_mimas_a7_mini_xc7a35tftg256.bit");
		ByteArrayOutputStream bostream = new ByteArrayOutputStream();
		
		try {
		int reads = istream.read(); 
		while(reads != -1){ 
			bostream.write(reads); 
			reads = istream.read();
		}
		} finally {
			istream.close();
		}
		
		BScanData = bostream.toByteArray();
		
		// Skip the .bit file header: the configuration stream starts at the sync word
		byte [] syncWord = new byte[] {(byte) 0xAA, (byte) 0x99,0x55, 0x66};
	
		byte [] header = Arrays.copyOfRange(BScanData, 0, 512);
		
		// ISO-8859-1 maps each byte to one char, so the string index equals the byte offset. A
		// sync word at byte 100 makes the kept data start there, and a missing one gives -1, which
		// makes copyOfRange throw.
		String headerStr = new String(header, StandardCharsets.ISO_8859_1);
		String syncWordStr = new String(syncWord, StandardCharsets.ISO_8859_1);
		int configStreamOffset = headerStr.indexOf(syncWordStr);
		BScanData = Arrays.copyOfRange(BScanData, configStreamOffset, BScanData.length);
		
	}

}
