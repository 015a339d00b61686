; SN_Abrechnung: a query line, then "<file> <header>"; the period comes from MQBatchProperties
SELECT Absender||';'||SUBSTR(Datum,1,6)||';'||COUNT(*) FROM protokoll WHERE SUBSTR(Datum,1,6) BETWEEN 'VONJAHRVONMONAT' AND 'BISJAHRBISMONAT' GROUP BY Absender, SUBSTR(Datum,1,6) ORDER BY 1
absender.csv Absender;Monat;Anzahl
SELECT Empfaenger||';'||SUBSTR(Datum,1,6)||';'||COUNT(*) FROM protokoll WHERE SUBSTR(Datum,1,6) BETWEEN 'VONJAHRVONMONAT' AND 'BISJAHRBISMONAT' GROUP BY Empfaenger, SUBSTR(Datum,1,6) ORDER BY 1
empfaenger.csv Empfaenger;Monat;Anzahl
