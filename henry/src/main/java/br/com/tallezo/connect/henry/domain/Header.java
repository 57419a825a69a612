/*
 * Builds and parses the framed packets sent to and received from the device. A frame is a 0x02
 * start byte, two length bytes (low then high) holding the body length, the body, an XOR checksum
 * byte and a 0x03 end byte. loadHeader joins index, command, a fixed "00" field and optional data
 * with '+' separators, AES-encrypts that body when a key is given, and frames it. loadObject
 * checks a received frame's start byte, length and checksum, decrypts when a key is given, and
 * splits the body back into a Message. Both methods are static, share only these constants, and
 * return null when any exception is raised.
 */
package br.com.tallezo.connect.henry.domain;

public class Header{
	
    public static final char HEADER_START_BYTE = 0x02;
    public static final int  HEADER_START_BYTE_SIZE = 1;
    /**
     * Number of bytes in the checksum slot of a frame, not a checksum value.
     */
    private static final int CHECK_SUM = 1;
    /**
     * Number of trailing bytes (checksum and end byte) that loadHeader leaves out of the XOR.
     */
    private static final int MIN_STEPS = 2;
    public static final char HEADER_END_BYTE = 0x03;
    public static final int  HEADER_END_BYTE_SIZE = 1;
    /**
     * Bytes in a frame besides the body: start byte, two length bytes, checksum and end byte.
     * Frame size minus 5 is therefore the body length. It is declared as char but used as an int.
     */
    public static final char HEADER_MIN_SIZE = 5;
    public static final char HEADER_SEP_1 = '+';
    public static final char HEADER_SEP_2 = ']';
    public static final char HEADER_SEP_3 = '[';
    public static final char HEADER_SEP_4 = '}';

    /**
     * Returns the whole frame as chars, each holding one byte value from 0 to 255. An empty aesKey
     * sends the body as plain text. A null argument or a failed encryption makes it return null.
     */
    public static char[] loadHeader(char[] idx, char[] cmd, char[] data, String aesKey) 
    {
        try
        {
            int cmdSize  = cmd.length;
            int idxSize  = idx.length;
            int dataSize = data.length;
            char chksum  = 0;
            int size;
            int sizeMsg;
            int j, pos;
            int k;
            // Fixed third field of the body; in replies loadObject reads the same slot as the
            // error code.
            String iv  = "00";
            
            StringBuilder aux = new StringBuilder();

            for (j = 0; j < idxSize; j++)
                aux.append(idx[j]);
            aux.append(HEADER_SEP_1);
            for (j = 0; j < cmdSize; j++)
                aux.append(cmd[j]);
            aux.append(HEADER_SEP_1);		
            for (j = 0; j < iv.length(); j++)
                aux.append(iv.charAt(j));
            // The data field and its separator are left out when data is empty; idx "01" and cmd
            // "RQ" give the 8-char body "01+RQ+00".
            if (dataSize > 0)
            {
                aux.append(HEADER_SEP_1);
                for (j = 0; j < dataSize; j++)
                    aux.append(data[j]);		
            }

            if (!aesKey.equals(""))
            {
                // The plain body is replaced by the ciphertext, each signed byte masked with 0xFF
                // into 0-255, so sizeMsg counts ciphertext bytes and the length field reports that
                // count.
                byte[] encodedArr      = Authentication.encodeAES(aesKey, aux.toString());
                sizeMsg                = encodedArr.length;
                aux.setLength(0);
                
                for(k = 0; k < sizeMsg; k++)
                    aux.append((char)( encodedArr[k] & 0xFF ));
            }
            else
                sizeMsg = aux.toString().length();			

            // Frame size is always the body length plus 5, so the 8-char body above gives 13. The
            // two length bytes carry body lengths up to 65535.
            size            = HEADER_START_BYTE_SIZE + 2 + sizeMsg + CHECK_SUM + HEADER_END_BYTE_SIZE;
            pos             = 0;
            char[] arraytmp = new char[size];
    
            arraytmp[pos++] = HEADER_START_BYTE;
            // inclui tamanho da mensagem
            arraytmp[pos++] = (char)((size) & 0xFF);
            /*
                menos tamanho minimo = Header.HEADER_MIN_SIZE
                para caber em 2 bytes
            */
                int msgless = size - Header.HEADER_MIN_SIZE;
                // The two bytes carry the body length, not the frame length: 13 - 5 = 8 in the
                // example. loadObject checks for exactly this value.
                arraytmp[pos - 1] = (char) (msgless & 0xFF);

            // The checksum below XORs every byte from the low length byte through the last body
            // byte, skipping the start byte.
            arraytmp[pos++] = (char)(((msgless >> 8)) & 0xFF);
            //incliu corpo
            for (k = 0; k < sizeMsg; k++)
                arraytmp[pos++] = aux.charAt(k);
            // calculo do check sum
            for (k = 1; k < size - MIN_STEPS; k++)
                chksum ^= arraytmp[k];
            //incluiu check sum
            arraytmp[pos++] = chksum;
            //incluiu final de mensagem
            arraytmp[pos++] = HEADER_END_BYTE;

            return arraytmp;
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    
    /**
     * Frames that fail the size, start byte, length or checksum test give a Message whose four
     * fields are empty strings. Exceptions give null: null data, a body with no '+' after the
     * index, or a decryption error.
     */
    public static Message loadObject(char[] data, String aesKey){
        try
        {
            Message obj;
            char chksum;
            int pckgSize, pos, size, i, j;
                    

            // Starts with every field empty, so each rejected frame still returns a non-null
            // object.
            obj    	= new Message("", "", "", "");
            pos     = 0;
            size    = data.length;
            chksum  = 0;
		
            if(size >= Header.HEADER_MIN_SIZE && data[pos] == Header.HEADER_START_BYTE)
            {
                // lendo tamanho do pacote
                pos++;
                // Length is rebuilt low byte first, matching loadHeader; for the 13-char frame,
                // bytes 8 and 0 give 8.
                pckgSize = data[pos++];
                // recupera tamanho
                pckgSize += data[pos++] << 8;

                // The declared body length must equal the frame size minus 5 exactly, so a
                // truncated or padded buffer is rejected.
                if(pckgSize == (size - Header.HEADER_MIN_SIZE))
                {
                    // desconsidera o checksum e o byte final
                    size -= 2;
                    // calculo de CRC de recepção
                    for(i = 1; i < size; i++)
                        chksum ^= data[i];

                    // size now indexes the checksum byte, so the XOR covered bytes 1 to size-1,
                    // the same span loadHeader used.
                    if(chksum == data[size])
                    {
                        String msgIdx = "";
                        String cmdCode = "";
                        String errorCode = "";
                        String cmdData = "";
                        
                        if(!aesKey.equals(""))
                        {
                            //recuperando vetor de inicialização
                            byte[] iv            = new byte[16];
                            // Encrypted bodies start with a 16-byte IV at frame positions 3 to 18,
                            // and the rest up to the checksum is ciphertext. For example, pckgSize
                            // 48 gives 32 ciphertext bytes at positions 19 to 50.
                            byte[] encodedArr    = new byte[pckgSize - iv.length];

                            for (j = 0; pos < 19 && pos < pckgSize ; pos ++, j++)
                                iv[j] = (byte)( data[pos] & 0xFF);
                            // recuperando codigo criptografados
                            for (j = 0; pos < size ; pos ++, j++)
                                encodedArr[j] = (byte)( data[pos] & 0xFF);
                            byte[] decodedArr = Authentication.decodeAES(aesKey, encodedArr, iv);
                            
                            //Convertendo byte para char
                            size = decodedArr.length;
                            // data is replaced by the decrypted body so that parsing from index 0
                            // starts at the index field.
                            data = new char[decodedArr.length];
                            
                            for(j=0; j < size; j++)
                                data[j] = (char)( decodedArr[j] & 0xFF );
                            
                        }
                        // The index loop has no size bound, so a body without '+' throws and the
                        // method returns null; the later loops stop at size.
                        pos = 0;

                        // recuperando Index
                        while(data[pos] != HEADER_SEP_1)
                            msgIdx += data[pos++];
                        obj.setIndex(msgIdx);
                        pos++;
                        // recuperando codigo de comando
                        while(pos < size && data[pos] != HEADER_SEP_1)
                            cmdCode += String.valueOf(data[pos++]);
                        obj.setCommand(cmdCode);
                        pos++;
                        // recuperando codigo de erro
                        while(pos < size && data[pos] != HEADER_SEP_1)
                            errorCode += String.valueOf(data[pos++]);
                        // For example, the body "01+RQ+00+ABC" gives index "01", command "RQ",
                        // error "00" and data "ABC".
                        obj.setError(errorCode);
                        
                        // pulando ate o proximo separador
                        while(pos < size && data[pos] != HEADER_SEP_1)
                            pos ++;
                        
                        // recuperando dados do comando
                        pos++;
                        // verifica se tem bytes ainda
                        if(size > 0)
                        {
                            // All remaining characters, '+' included, become the data. With no
                            // fourth field, pos passes size and the data is an empty string.
                            while(pos < size)
                                cmdData += String.valueOf(data[pos++]);

                        obj.setData(cmdData);
                        }
                    }
                }		
            } 
            return obj;
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
