/*
 * Builds and decodes the fixed 4-byte header of little-endian command packets for a KCany device.
 * A request is a 32-byte buffer: command code, destination, then a 16-bit transaction id, with any
 * remaining bytes left zero. send only transmits the request, while sendAndWaitResponse also
 * passes the expected response codes and a 12-bit transaction id to the device, then parses every
 * non-null reply.
 */
package com.zalrarex.canlib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class KCanyCommand {

	public byte commandCode;
	public byte[] responseCodes;
	
	private KCany device;
	
	KCanyCommand(KCany dev, byte commandCode, byte[] responseCodes) {
		this.commandCode = commandCode;
		this.responseCodes = responseCodes;
		this.device = dev;
	}
	
	protected ByteBuffer createRequest() {
		return createRequestHeader(new Req());
	}
	
	protected ByteBuffer createRequestHeader(Req def) {
		ByteBuffer buf = ByteBuffer.wrap(new byte[32]);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		
		((Buffer) buf).rewind();
		
		buf.put(commandCode);
		// Only the low 7 bits of the destination are kept, so 0x85 is sent as 0x05.
		buf.put((byte) (def.destination & 0x7f));
		buf.putShort(def.transId);
		
		return buf;
	}
	
	protected void parseResponse(ByteBuffer buf) {
		parseResponseHeader(buf, new Resp());
	}
	
	protected byte parseResponseHeader(ByteBuffer buf, Resp def) {
		byte res, source_he;
		short trans_id;
		
		((Buffer) buf).rewind(); // Start over!
		
		res = buf.get();
		
		source_he = buf.get();
		
		// Read little-endian. For example, a short of 0x3ABC with a source byte of 0xC5 gives
		// sourceHE 0x03 | 0x30 = 0x33 and transId 0xABC.
		trans_id = buf.getShort();
		
		// Low 4 bits from the top of the transaction id, bits 4-5 from the top of the source byte
		def.sourceHE = (byte) ((((trans_id & 0xf000) >>> 12) & 0x0f) 
				| (((source_he & 0xc0) >>> 2) & 0x30));
		def.transId = (short) (trans_id & 0xfff);
		
		return res;
	}

	public void send(){
		device.SendCommand(this.createRequest().array());
	}
	
	public void sendAndWaitResponse() throws CanLibException{
		ByteBuffer buf = this.createRequest();
		
		((Buffer) buf).position(2);

		// The id is read back from header offset 2, and only its low 12 bits are passed, matching
		// how response transaction ids are masked.
		short transId = (short) (buf.getShort() & 0xfff);

		ByteBuffer[] bufs;
		bufs = device.SendCommandAndWaitResponse(this.createRequest().array(), this.responseCodes, transId);
		
		for (ByteBuffer b : bufs) {
			if (b != null) {
				this.parseResponse(b);
			}
		}
	}
	
	class Req {
		public byte destination;
		public short transId;
	}
	
	class Resp {
		public byte sourceHE; 
		short transId;
	}
}
