// Replacement of the IBM MQ classes API (file-based, see com.ibm.mq.MQQueueManager): PCF parameter.
// Each starts with type, structure length and parameter id; nextParameter reads the types
// 3 MQCFIN, 4 MQCFST, 5 MQCFIL, 20 MQCFGR (with its nested parameters) and 25 MQCFIL64.
package com.ibm.mq.headers.pcf;

import com.ibm.mq.MQMessage;
import java.io.IOException;

public abstract class PCFParameter {
  int parameter;

  public static PCFParameter nextParameter(MQMessage in) throws IOException {
    int type = in.readInt();
    int length = in.readInt();
    PCFParameter p;
    int id = in.readInt();
    switch (type) {
      case 3:
        p = new MQCFIN(in.readInt());
        break;
      case 4:
        p = new MQCFST(in, length);
        break;
      case 5: {
        int[] v = new int[in.readInt()];
        for (int i = 0; i < v.length; i++) v[i] = in.readInt();
        p = new MQCFIL(v);
        break;
      }
      case 25: {
        long[] v = new long[in.readInt()];
        for (int i = 0; i < v.length; i++) v[i] = in.readLong();
        p = new MQCFIL64(v);
        break;
      }
      case 20: {
        MQCFGR g = new MQCFGR();
        for (int i = in.readInt(); i > 0; i--) g.parameters.add(nextParameter(in));
        p = g;
        break;
      }
      default:
        throw new IOException("PCF-Parametertyp " + type + " unbekannt");
    }
    p.parameter = id;
    return p;
  }

  public int getParameter() {
    return parameter;
  }

  public abstract Object getValue();

  public String getStringValue() {
    return String.valueOf(getValue());
  }
}
