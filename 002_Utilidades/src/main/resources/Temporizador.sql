-- Temporizadores del sistema. UtlTemporizador lee las columnas por posicion.
-- idxDia: 0 todos los dias, 1-7 domingo a sabado, 8 cada X horas,
-- 9 cada X minutos, 10 nunca. accion: 0 muestra el mensaje, otro valor
-- invoca el metodo configurado. unidades: la X de los periodos 8 y 9.
CREATE TABLE Temporizador
(
    codTemp         INTEGER         NOT NULL PRIMARY KEY,
    dscTemp         VARCHAR(30),
    idxDia          INTEGER         NOT NULL,
    hora            VARCHAR(5),
    accion          INTEGER         NOT NULL,
    opcImportador   INTEGER,
    mensaje         VARCHAR(255),
    unidades        INTEGER,
    grupo           INTEGER
);
