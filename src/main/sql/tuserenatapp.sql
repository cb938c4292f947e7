-- Base del servidor de la app (MariaDB). Carga: mysql tuserenatapp < tuserenatapp.sql
-- Tiempos: contratos.unixtime en ms; laplaya.tiempo y creditos.expira_* en segundos unix
-- (expira_credito < 10 = sin fecha); infocentral.vigencia_credito en dias.
-- contratos.estado: 0 terminado, 1 esperando al artista, 2 aceptado, 3 rechazado,
-- 4 cancelado por el cliente, 5 cancelado por el artista, 6 confirmado por el cliente
-- (espera cierre del artista), 7 incumplido, 8 artista llego, 9 en serenata, 10 pide prorroga.

CREATE TABLE usuarios (
  id_usuario INT AUTO_INCREMENT PRIMARY KEY,
  correo VARCHAR(100) NOT NULL UNIQUE,
  nombre VARCHAR(100),
  clave VARCHAR(64),
  estado INT NOT NULL DEFAULT 2,
  nivel INT NOT NULL DEFAULT 5,
  cambio INT NOT NULL DEFAULT 0,
  token VARCHAR(255),
  dispositivo VARCHAR(64),
  codigo VARCHAR(20),
  fecha_nacimiento VARCHAR(10),
  facebook_id VARCHAR(64),
  fecha_registro DATETIME
);
-- estado: 0 no autorizado, 1 activo, 2 pendiente de validar; nivel: 4 artista, 5 cliente;
-- cambio 1: debe cambiar la clave; codigo: codigo de validacion ('001' en cuentas de Facebook).

CREATE TABLE artistas (
  id_artista INT PRIMARY KEY,
  nombre_artista VARCHAR(100),
  tipo_documento VARCHAR(30),
  numero_documento VARCHAR(30),
  telefono VARCHAR(30),
  ciudad VARCHAR(60),
  genero VARCHAR(60),
  subgenero VARCHAR(60),
  website VARCHAR(255),
  descripcion TEXT,
  disponibilidad VARCHAR(255),
  latLng VARCHAR(60),
  disponible INT NOT NULL DEFAULT 1,
  voces VARCHAR(60),
  formato VARCHAR(60),
  integrantes INT NOT NULL DEFAULT 1,
  promedio INT NOT NULL DEFAULT 0,
  aprobado INT NOT NULL DEFAULT 2,
  certificado VARCHAR(255),
  apikey VARCHAR(100),
  apilogin VARCHAR(100),
  merchantid INT,
  accountId INT
);
-- id_artista = usuarios.id_usuario; aprobado: 1 aprobado, 2 pendiente.

CREATE TABLE multimedia (
  identificador INT PRIMARY KEY,
  correo VARCHAR(100),
  img_perfil VARCHAR(255),
  img_galery1 VARCHAR(255),
  img_galery2 VARCHAR(255),
  img_galery3 VARCHAR(255),
  tumb_galery1 VARCHAR(255),
  tumb_galery2 VARCHAR(255),
  tumb_galery3 VARCHAR(255),
  video_youtube1 VARCHAR(60),
  video_youtube2 VARCHAR(60)
);

CREATE TABLE chat (
  id_chat INT AUTO_INCREMENT PRIMARY KEY,
  user_envia VARCHAR(100),
  user_recibe VARCHAR(100),
  contenido TEXT,
  fecha DATE,
  hora TIME,
  visto INT NOT NULL DEFAULT 0,
  token VARCHAR(255)
);

CREATE TABLE creditos (
  id_creditos INT PRIMARY KEY,
  codigo VARCHAR(50),
  puntos INT NOT NULL DEFAULT 0,
  saldo INT NOT NULL DEFAULT 0,
  expira_saldo BIGINT NOT NULL DEFAULT 0,
  credito INT NOT NULL DEFAULT 0,
  expira_credito BIGINT NOT NULL DEFAULT 0,
  prestamo INT NOT NULL DEFAULT 0
);
-- id_creditos = usuarios.id_usuario (una fila por usuario).

CREATE TABLE codigos (
  codigo VARCHAR(50) PRIMARY KEY,
  valor INT NOT NULL,
  activo INT NOT NULL DEFAULT 1,
  id_usuario INT,
  fecha_uso DATETIME
);
-- Codigos prepago: valor se suma al saldo; id_usuario no nulo = ya usado.

CREATE TABLE contratos (
  id_contrato INT AUTO_INCREMENT PRIMARY KEY,
  id_artista INT NOT NULL,
  id_cliente INT NOT NULL,
  nombre_artista VARCHAR(100),
  monbre VARCHAR(100),
  direccion VARCHAR(255),
  posision VARCHAR(60),
  telefono VARCHAR(30),
  motivo TEXT,
  fecha VARCHAR(10),
  hora VARCHAR(5),
  unixtime BIGINT NOT NULL DEFAULT 0,
  fecha_creada DATETIME,
  genero VARCHAR(60),
  ciudad VARCHAR(60),
  estado INT NOT NULL DEFAULT 1,
  prorroga INT NOT NULL DEFAULT 0,
  rating INT NOT NULL DEFAULT 0,
  id_even INT NOT NULL DEFAULT 0,
  motivo_cancela VARCHAR(255),
  tipo_cancela INT,
  fecha_confirma DATETIME,
  fecha_cierre DATETIME
);
-- rating: calificacion del cliente al artista; id_even: solicitud de La Playa de origen (0 si no).

CREATE TABLE laplaya (
  id_even INT AUTO_INCREMENT PRIMARY KEY,
  id_cliente INT NOT NULL,
  id_artista INT NOT NULL DEFAULT 0,
  nombre VARCHAR(100),
  ciudad VARCHAR(60),
  direccion VARCHAR(255),
  posicion VARCHAR(60),
  telefono VARCHAR(30),
  motivo TEXT,
  genero VARCHAR(60),
  tiempo BIGINT NOT NULL,
  tomado INT NOT NULL DEFAULT 0,
  activo INT NOT NULL DEFAULT 1
);

CREATE TABLE postulaciones (
  ideven INT NOT NULL,
  idcliente INT NOT NULL,
  idartista INT NOT NULL,
  fecha DATETIME,
  PRIMARY KEY (ideven, idartista)
);

CREATE TABLE comentarios (
  id_comentario INT AUTO_INCREMENT PRIMARY KEY,
  id_artista INT NOT NULL,
  id_cliente INT NOT NULL,
  comentario TEXT,
  fecha VARCHAR(19),
  puntos INT NOT NULL DEFAULT 0
);
-- id_artista: usuario calificado (artista o cliente); id_cliente: quien califica.

CREATE TABLE notificaciones (
  id_noty INT AUTO_INCREMENT PRIMARY KEY,
  idmio INT NOT NULL,
  otr INT,
  tipo VARCHAR(10) NOT NULL,
  idchater INT NOT NULL,
  titulo VARCHAR(255),
  cuerpo TEXT,
  extra TEXT,
  extra1 VARCHAR(255),
  extra2 VARCHAR(255),
  extra3 VARCHAR(255),
  fecha VARCHAR(19),
  visto INT NOT NULL DEFAULT 0
);
-- idmio: destinatario; idchater: remitente; tipo: chat, notifica o postula;
-- otr: contrato, chat, temporal o solicitud de La Playa segun el caso.

CREATE TABLE notificaciones_consola (
  id_notifica INT AUTO_INCREMENT PRIMARY KEY,
  tipo_notificacion VARCHAR(100),
  code_notifica INT,
  notificador_id INT,
  vista INT NOT NULL DEFAULT 0,
  otr INT,
  fecha_creada DATETIME,
  terminada INT NOT NULL DEFAULT 0
);

CREATE TABLE contactos (
  id_contacto INT AUTO_INCREMENT PRIMARY KEY,
  tipo VARCHAR(10),
  nombre VARCHAR(100),
  nombre_usuario VARCHAR(100),
  asunto VARCHAR(255),
  detalle TEXT,
  correo VARCHAR(100),
  id_usuario INT,
  fecha DATETIME
);

CREATE TABLE temporal (
  id_temporal INT AUTO_INCREMENT PRIMARY KEY,
  id_artista INT NOT NULL,
  id_cliente INT NOT NULL,
  respuesta INT NOT NULL DEFAULT 0,
  fecha DATETIME
);

CREATE TABLE infocentral (
  mailsoporte VARCHAR(100),
  clave VARCHAR(100),
  puntos_x_credito INT NOT NULL,
  valor_credito INT NOT NULL,
  vigencia_credito BIGINT NOT NULL
);
INSERT INTO infocentral VALUES ('soporte@tuserenata.test', 'clave-soporte', 100, 10000, 30);

CREATE VIEW vista_artistas AS
SELECT u.correo, m.img_perfil, m.img_galery1, m.img_galery2, m.img_galery3,
       m.tumb_galery1, m.tumb_galery2, m.tumb_galery3, m.video_youtube1, m.video_youtube2,
       a.id_artista, a.nombre_artista, a.tipo_documento, a.numero_documento, a.telefono,
       a.ciudad, a.genero, a.subgenero, a.website, a.descripcion, a.disponibilidad, a.latLng,
       a.disponible, a.aprobado, u.token, c.saldo, c.credito, c.prestamo, a.voces, a.formato,
       a.integrantes, a.promedio, a.apikey, a.apilogin, a.merchantid, a.accountId
FROM artistas a JOIN usuarios u ON u.id_usuario = a.id_artista
LEFT JOIN multimedia m ON m.identificador = a.id_artista
LEFT JOIN creditos c ON c.id_creditos = a.id_artista;

-- Hora de Colombia (UTC-5, sin horario de verano), sea cual sea la zona del servidor.
CREATE FUNCTION tiempo_actual() RETURNS DATETIME NOT DETERMINISTIC NO SQL
RETURN UTC_TIMESTAMP() - INTERVAL 5 HOUR;

DELIMITER //

-- Usuarios -----------------------------------------------------------------------------------

-- Siempre una fila; estado 3 = correo o clave errados.
CREATE PROCEDURE verifica_usuario(IN p_correo VARCHAR(100), IN p_clave VARCHAR(64), IN p_token VARCHAR(255))
BEGIN
  DECLARE v_id INT;
  SET v_id = (SELECT id_usuario FROM usuarios WHERE correo = p_correo AND clave = p_clave);
  IF v_id IS NULL THEN
    SELECT 0 id_usuario, p_correo correo, NULL nombre, 3 estado, 0 nivel, 0 cambio;
  ELSE
    UPDATE usuarios SET token = COALESCE(p_token, token) WHERE id_usuario = v_id AND estado = 1;
    SELECT id_usuario, correo, nombre, estado, nivel, cambio FROM usuarios WHERE id_usuario = v_id;
  END IF;
END//

-- Siempre una fila; estado 3 = correo no registrado.
CREATE PROCEDURE verifica_usuario_facebook(IN p_correo VARCHAR(100), IN p_token VARCHAR(255))
BEGIN
  DECLARE v_id INT;
  SET v_id = (SELECT id_usuario FROM usuarios WHERE correo = p_correo);
  IF v_id IS NULL THEN
    SELECT 0 id_usuario, 3 estado, 0 nivel, 0 cambio;
  ELSE
    UPDATE usuarios SET token = COALESCE(p_token, token) WHERE id_usuario = v_id AND estado = 1;
    SELECT id_usuario, estado, nivel, cambio FROM usuarios WHERE id_usuario = v_id;
  END IF;
END//

-- Siempre una fila; un id desconocido sale como no autorizado (estado 0).
CREATE PROCEDURE verifica_idusuario(IN p_id INT, IN p_token VARCHAR(255))
BEGIN
  IF NOT EXISTS (SELECT 1 FROM usuarios WHERE id_usuario = p_id) THEN
    SELECT p_id id_usuario, NULL correo, NULL nombre, 0 estado, 0 nivel, 0 cambio;
  ELSE
    UPDATE usuarios SET token = COALESCE(p_token, token) WHERE id_usuario = p_id AND estado = 1;
    SELECT id_usuario, correo, nombre, estado, nivel, cambio FROM usuarios WHERE id_usuario = p_id;
  END IF;
END//

-- 0 si el correo ya existe; si no, el id del nuevo cliente, pendiente de validar.
CREATE PROCEDURE registra_usuario(IN p_correo VARCHAR(100), IN p_nombre VARCHAR(100), IN p_clave VARCHAR(64), IN p_dispositivo VARCHAR(64), IN p_codigo VARCHAR(20), OUT p_id INT, IN p_fecha_nace VARCHAR(10))
BEGIN
  IF EXISTS (SELECT 1 FROM usuarios WHERE correo = p_correo) THEN
    SET p_id = 0;
  ELSE
    INSERT INTO usuarios (correo, nombre, clave, estado, nivel, dispositivo, codigo, fecha_nacimiento, fecha_registro)
    VALUES (p_correo, p_nombre, p_clave, 2, 5, p_dispositivo, p_codigo, p_fecha_nace, tiempo_actual());
    SET p_id = LAST_INSERT_ID();
    INSERT INTO creditos (id_creditos) VALUES (p_id);
  END IF;
END//

-- 0 si el correo ya existe; si no, el id del nuevo cliente, ya activo.
CREATE PROCEDURE registra_usuario_facebook(IN p_correo VARCHAR(100), IN p_nombre VARCHAR(100), IN p_facebook VARCHAR(64), IN p_dispositivo VARCHAR(64), IN p_codigo VARCHAR(20), OUT p_id INT, IN p_fecha_nace VARCHAR(10), IN p_token VARCHAR(255))
BEGIN
  IF EXISTS (SELECT 1 FROM usuarios WHERE correo = p_correo) THEN
    SET p_id = 0;
  ELSE
    INSERT INTO usuarios (correo, nombre, facebook_id, estado, nivel, dispositivo, codigo, fecha_nacimiento, token, fecha_registro)
    VALUES (p_correo, p_nombre, p_facebook, 1, 5, p_dispositivo, p_codigo, p_fecha_nace, p_token, tiempo_actual());
    SET p_id = LAST_INSERT_ID();
    INSERT INTO creditos (id_creditos) VALUES (p_id);
  END IF;
END//

-- 3 correo desconocido, 0 no autorizado, 1 clave guardada (p_cambio 1 = clave generada, se
-- pedira cambiarla al entrar).
CREATE PROCEDURE actualiza_clave(IN p_correo VARCHAR(100), IN p_clave VARCHAR(64), IN p_cambio INT, OUT p_res INT)
BEGIN
  DECLARE v_estado INT;
  SET v_estado = (SELECT estado FROM usuarios WHERE correo = p_correo);
  IF v_estado IS NULL THEN
    SET p_res = 3;
  ELSEIF v_estado = 0 THEN
    SET p_res = 0;
  ELSE
    UPDATE usuarios SET clave = p_clave, cambio = p_cambio WHERE correo = p_correo;
    SET p_res = 1;
  END IF;
END//

-- Artistas -----------------------------------------------------------------------------------

-- 0 si ya lo solicito; si no, 1: perfil pendiente de aprobacion y el usuario pasa a nivel 4.
CREATE PROCEDURE registra_artista(IN p_id INT, IN p_nombre VARCHAR(100), IN p_tipo_doc VARCHAR(30), IN p_numero_doc VARCHAR(30), IN p_telefono VARCHAR(30), IN p_ciudad VARCHAR(60), IN p_correo VARCHAR(100), IN p_genero VARCHAR(60), IN p_subgenero VARCHAR(60), IN p_voces VARCHAR(60), IN p_formato VARCHAR(60), IN p_integrantes INT, IN p_certificado VARCHAR(255), OUT p_res INT)
BEGIN
  IF EXISTS (SELECT 1 FROM artistas WHERE id_artista = p_id) THEN
    SET p_res = 0;
  ELSE
    INSERT INTO artistas (id_artista, nombre_artista, tipo_documento, numero_documento, telefono, ciudad, genero, subgenero, voces, formato, integrantes, certificado, aprobado)
    VALUES (p_id, p_nombre, p_tipo_doc, p_numero_doc, p_telefono, p_ciudad, p_genero, p_subgenero, p_voces, p_formato, p_integrantes, p_certificado, 2);
    INSERT IGNORE INTO multimedia (identificador, correo) VALUES (p_id, p_correo);
    INSERT IGNORE INTO creditos (id_creditos) VALUES (p_id);
    UPDATE usuarios SET nivel = 4 WHERE id_usuario = p_id;
    SET p_res = 1;
  END IF;
END//

CREATE PROCEDURE verifica_artista(IN p_id INT)
SELECT * FROM artistas WHERE id_artista = p_id//

CREATE PROCEDURE artistas_por_ciudad(IN p_ciudad VARCHAR(60), IN p_genero VARCHAR(60))
SELECT * FROM vista_artistas WHERE aprobado = 1 AND ciudad = p_ciudad AND genero = p_genero
ORDER BY promedio DESC//

CREATE PROCEDURE artistas_por_ciudad_sub_genero(IN p_ciudad VARCHAR(60), IN p_genero VARCHAR(60), IN p_subgenero VARCHAR(60))
SELECT * FROM vista_artistas WHERE aprobado = 1 AND ciudad = p_ciudad AND genero = p_genero AND subgenero = p_subgenero
ORDER BY promedio DESC//

CREATE PROCEDURE artistas_por_id(IN p_id INT)
SELECT * FROM vista_artistas WHERE id_artista = p_id//

CREATE PROCEDURE artistas_por_nombre(IN p_nombre VARCHAR(100))
SELECT * FROM vista_artistas WHERE aprobado = 1 AND nombre_artista LIKE CONCAT('%', p_nombre, '%')
ORDER BY promedio DESC//

-- '' y 0 = cualquiera.
CREATE PROCEDURE artistas_por_filtros(IN p_voz VARCHAR(60), IN p_formato VARCHAR(60), IN p_cantidad INT)
SELECT * FROM vista_artistas WHERE aprobado = 1 AND (p_voz = '' OR voces = p_voz)
  AND (p_formato = '' OR formato = p_formato) AND (p_cantidad = 0 OR integrantes = p_cantidad)
ORDER BY promedio DESC//

-- Estado, contratos, La Playa ------------------------------------------------------------------

-- Siempre una fila: solicitud activa en La Playa, parametros de creditos, ultimo contrato del
-- usuario como cliente (estado 0 si no tiene) y su promedio como artista.
CREATE PROCEDURE info_pricipal(IN p_id INT)
SELECT IF(p.id_even IS NULL, 0, 1) playa, p.id_even id_evento, NULL `authorization`,
       i.puntos_x_credito, i.valor_credito, i.vigencia_credito,
       c.id_contrato, c.id_artista, c.nombre_artista, c.fecha, c.hora, c.unixtime, c.genero,
       IFNULL(c.estado, 0) estado, (SELECT promedio FROM artistas WHERE id_artista = p_id) promedio,
       c.prorroga
FROM infocentral i
LEFT JOIN contratos c ON c.id_contrato = (SELECT MAX(id_contrato) FROM contratos WHERE id_cliente = p_id)
LEFT JOIN laplaya p ON p.id_even = (SELECT MAX(id_even) FROM laplaya
                                    WHERE id_cliente = p_id AND activo = 1 AND tiempo > UNIX_TIMESTAMP())//

CREATE PROCEDURE ver_lista_contratos(IN p_id_artista INT)
SELECT c.*, u.nombre nombre_registrado FROM contratos c LEFT JOIN usuarios u ON u.id_usuario = c.id_cliente
WHERE c.id_artista = p_id_artista ORDER BY c.unixtime//

CREATE PROCEDURE ver_lista_contratos_contrato2(IN p_id_contrato INT)
SELECT c.*, u.nombre nombre_registrado FROM contratos c LEFT JOIN usuarios u ON u.id_usuario = c.id_cliente
WHERE c.id_contrato = p_id_contrato//

-- Solicitudes activas y no vencidas de la ciudad y el genero del artista.
CREATE PROCEDURE lista_playa(IN p_ciudad VARCHAR(60), IN p_genero VARCHAR(60))
SELECT * FROM laplaya WHERE activo = 1 AND tiempo > UNIX_TIMESTAMP() AND ciudad = p_ciudad AND genero = p_genero
ORDER BY tiempo//

CREATE PROCEDURE get_postulacion(IN p_cliente INT, IN p_evento INT)
SELECT ideven, idcliente, idartista FROM postulaciones WHERE idcliente = p_cliente AND ideven = p_evento//

-- Publica la solicitud (reemplaza la activa del cliente); p_duracion en segundos desde ahora.
CREATE PROCEDURE sube_a_playa(IN p_cliente INT, IN p_nombre VARCHAR(100), IN p_ciudad VARCHAR(60), IN p_direccion VARCHAR(255), IN p_posicion VARCHAR(60), IN p_telefono VARCHAR(30), IN p_motivo TEXT, IN p_genero VARCHAR(60), IN p_duracion BIGINT, OUT p_id INT)
BEGIN
  UPDATE laplaya SET activo = 0 WHERE id_cliente = p_cliente AND activo = 1;
  INSERT INTO laplaya (id_cliente, nombre, ciudad, direccion, posicion, telefono, motivo, genero, tiempo)
  VALUES (p_cliente, p_nombre, p_ciudad, p_direccion, p_posicion, p_telefono, p_motivo, p_genero, UNIX_TIMESTAMP() + p_duracion);
  SET p_id = LAST_INSERT_ID();
END//

-- Mensajes y contacto ------------------------------------------------------------------------

-- Guarda el mensaje y su notificacion (tipo chat) para el destinatario; devuelve id_noty.
CREATE PROCEDURE guarda_chat(IN p_envia VARCHAR(100), IN p_recibe VARCHAR(100), IN p_contenido TEXT, IN p_destino INT, IN p_remite INT, OUT p_id INT, IN p_nombre VARCHAR(100))
BEGIN
  INSERT INTO chat (user_envia, user_recibe, contenido, fecha, hora)
  VALUES (p_envia, p_recibe, p_contenido, DATE(tiempo_actual()), TIME(tiempo_actual()));
  INSERT INTO notificaciones (idmio, otr, tipo, idchater, titulo, cuerpo, extra, fecha)
  VALUES (p_destino, LAST_INSERT_ID(), 'chat', p_remite, 'Mensaje del chat',
          CONCAT('Nuevo mensaje de ', p_nombre), CONCAT('Nuevo mensaje de ', p_nombre), tiempo_actual());
  SET p_id = LAST_INSERT_ID();
  UPDATE notificaciones SET extra1 = p_id WHERE id_noty = p_id;
END//

-- Postula al artista a la solicitud p_evento: 0 si ya estaba; si no, id_noty de la notificacion
-- (tipo postula) al cliente. Un mensaje no vacio queda ademas en el chat.
CREATE PROCEDURE guarda_propuesta(IN p_envia VARCHAR(100), IN p_recibe VARCHAR(100), IN p_contenido TEXT, IN p_cliente INT, IN p_artista INT, IN p_evento INT, OUT p_id INT, IN p_nombre VARCHAR(100))
BEGIN
  IF EXISTS (SELECT 1 FROM postulaciones WHERE ideven = p_evento AND idartista = p_artista) THEN
    SET p_id = 0;
  ELSE
    INSERT INTO postulaciones (ideven, idcliente, idartista, fecha) VALUES (p_evento, p_cliente, p_artista, tiempo_actual());
    IF p_contenido <> '' THEN
      INSERT INTO chat (user_envia, user_recibe, contenido, fecha, hora)
      VALUES (p_envia, p_recibe, p_contenido, DATE(tiempo_actual()), TIME(tiempo_actual()));
    END IF;
    INSERT INTO notificaciones (idmio, otr, tipo, idchater, titulo, cuerpo, extra, extra1, fecha)
    VALUES (p_cliente, p_evento, 'postula', p_artista, 'Artista postulado',
            CONCAT('Se postulo ', p_nombre), CONCAT('Se postulo ', p_nombre), 'post-01', tiempo_actual());
    SET p_id = LAST_INSERT_ID();
  END IF;
END//

CREATE PROCEDURE guarda_contacta(IN p_nombre VARCHAR(100), IN p_nombre_usuario VARCHAR(100), IN p_asunto VARCHAR(255), IN p_detalle TEXT, IN p_correo VARCHAR(100), OUT p_id INT, IN p_usuario INT)
BEGIN
  INSERT INTO contactos (tipo, nombre, nombre_usuario, asunto, detalle, correo, id_usuario, fecha)
  VALUES ('contacto', p_nombre, p_nombre_usuario, p_asunto, p_detalle, p_correo, p_usuario, tiempo_actual());
  SET p_id = LAST_INSERT_ID();
END//

CREATE PROCEDURE contacta_soporte(IN p_nombre VARCHAR(100), IN p_nombre_artista VARCHAR(100), IN p_asunto VARCHAR(255), IN p_detalle TEXT, IN p_correo VARCHAR(100), OUT p_id INT, IN p_usuario INT)
BEGIN
  INSERT INTO contactos (tipo, nombre, nombre_usuario, asunto, detalle, correo, id_usuario, fecha)
  VALUES ('soporte', p_nombre, p_nombre_artista, p_asunto, p_detalle, p_correo, p_usuario, tiempo_actual());
  SET p_id = LAST_INSERT_ID();
END//

-- Creditos y puntos --------------------------------------------------------------------------

-- 2 no existe, 3 ya usado, 0 inactivo, 1 valor sumado al saldo.
CREATE PROCEDURE activa_codigo(IN p_codigo VARCHAR(50), IN p_usuario INT, OUT p_res INT)
BEGIN
  SET p_res = (SELECT IF(id_usuario IS NOT NULL, 3, IF(activo = 0, 0, 1)) FROM codigos WHERE codigo = p_codigo);
  IF p_res IS NULL THEN
    SET p_res = 2;
  ELSEIF p_res = 1 THEN
    UPDATE creditos SET saldo = saldo + (SELECT valor FROM codigos WHERE codigo = p_codigo), codigo = p_codigo
    WHERE id_creditos = p_usuario;
    UPDATE codigos SET id_usuario = p_usuario, fecha_uso = tiempo_actual() WHERE codigo = p_codigo;
  END IF;
END//

-- Compra p_cantidad creditos con el saldo (valor_credito cada uno): 1 hecho, 0 saldo insuficiente.
CREATE PROCEDURE activa_credito(IN p_usuario INT, IN p_cantidad INT, OUT p_res INT)
BEGIN
  CALL limpia_vencidos();
  UPDATE creditos c JOIN infocentral i
  SET c.saldo = c.saldo - p_cantidad * i.valor_credito, c.credito = c.credito + p_cantidad,
      c.expira_credito = UNIX_TIMESTAMP() + i.vigencia_credito * 86400
  WHERE c.id_creditos = p_usuario AND p_cantidad > 0 AND c.saldo >= p_cantidad * i.valor_credito;
  SET p_res = ROW_COUNT();
END//

-- Cambia p_puntos (al menos puntos_x_credito por credito) por p_cantidad creditos: 1 hecho, 0 no.
CREATE PROCEDURE activa_credito_regalo(IN p_usuario INT, IN p_cantidad INT, IN p_puntos INT, OUT p_res INT)
BEGIN
  CALL limpia_vencidos();
  UPDATE creditos c JOIN infocentral i
  SET c.puntos = c.puntos - p_puntos, c.credito = c.credito + p_cantidad,
      c.expira_credito = UNIX_TIMESTAMP() + i.vigencia_credito * 86400
  WHERE c.id_creditos = p_usuario AND p_cantidad > 0 AND p_puntos >= p_cantidad * i.puntos_x_credito
    AND c.puntos >= p_puntos;
  SET p_res = ROW_COUNT();
END//

-- Vida del contrato --------------------------------------------------------------------------

-- Nuevo contrato en estado 1; p_evento <> 0 cierra esa solicitud de La Playa (tomada).
CREATE PROCEDURE contrato_artista(IN p_artista INT, IN p_cliente INT, IN p_nombre_artista VARCHAR(100), IN p_nombre VARCHAR(100), IN p_direccion VARCHAR(255), IN p_posicion VARCHAR(60), IN p_telefono VARCHAR(30), IN p_motivo TEXT, IN p_fecha VARCHAR(10), IN p_hora VARCHAR(5), IN p_unixtime VARCHAR(20), IN p_ciudad VARCHAR(60), IN p_genero VARCHAR(60), OUT p_id INT, IN p_evento INT)
BEGIN
  INSERT INTO contratos (id_artista, id_cliente, nombre_artista, monbre, direccion, posision, telefono, motivo, fecha, hora, unixtime, fecha_creada, genero, ciudad, estado, id_even)
  VALUES (p_artista, p_cliente, p_nombre_artista, p_nombre, p_direccion, p_posicion, p_telefono, p_motivo, p_fecha, p_hora, p_unixtime, tiempo_actual(), p_genero, p_ciudad, 1, p_evento);
  SET p_id = LAST_INSERT_ID();
  UPDATE laplaya SET tomado = 1, activo = 0, id_artista = p_artista WHERE id_even = p_evento AND id_cliente = p_cliente;
END//

-- 1 aceptado (1 -> 2, gasta un credito del artista); 0 sin credito vigente o contrato no en espera.
CREATE PROCEDURE acepta_evento(IN p_artista INT, IN p_contrato INT, IN p_cliente INT, OUT p_res INT)
BEGIN
  CALL limpia_vencidos();
  SET p_res = 0;
  IF EXISTS (SELECT 1 FROM creditos WHERE id_creditos = p_artista AND credito >= 1)
     AND EXISTS (SELECT 1 FROM contratos WHERE id_contrato = p_contrato AND id_artista = p_artista
                 AND id_cliente = p_cliente AND estado = 1) THEN
    UPDATE creditos SET credito = credito - 1 WHERE id_creditos = p_artista;
    UPDATE contratos SET estado = 2 WHERE id_contrato = p_contrato;
    SET p_res = 1;
  END IF;
END//

-- 10 -> 2 con una prorroga mas (20 minutos cada una): 1 hecho, 0 no.
CREATE PROCEDURE acepta_extension(IN p_artista INT, IN p_contrato INT, IN p_cliente INT, OUT p_res INT)
BEGIN
  UPDATE contratos SET estado = 2, prorroga = prorroga + 1
  WHERE id_contrato = p_contrato AND id_artista = p_artista AND id_cliente = p_cliente AND estado = 10;
  SET p_res = ROW_COUNT();
END//

-- Cancelacion del cliente (1 o 2): p_tipo 0 -> 4; p_tipo <> 0 (motivo del artista aceptado
-- por el cliente) -> 5.
CREATE PROCEDURE cancela_serenata(IN p_contrato INT, IN p_motivo VARCHAR(255), IN p_tipo INT)
UPDATE contratos SET estado = IF(p_tipo = 0, 4, 5), motivo_cancela = p_motivo, tipo_cancela = p_tipo,
       fecha_cierre = tiempo_actual()
WHERE id_contrato = p_contrato AND estado IN (1, 2)//

-- Cancelacion del artista de un contrato aceptado: 2 -> 5.
CREATE PROCEDURE cancela_serenata_artista(IN p_contrato INT, IN p_artista INT, IN p_motivo VARCHAR(255))
UPDATE contratos SET estado = 5, motivo_cancela = p_motivo, fecha_cierre = tiempo_actual()
WHERE id_contrato = p_contrato AND id_artista = p_artista AND estado = 2//

-- Cierre del artista (6 -> 0) con su calificacion al cliente: id del contrato, o 0 si no estaba en 6.
CREATE PROCEDURE guarda_cierre_artista(IN p_contrato INT, IN p_artista INT, OUT p_res INT, IN p_observacion TEXT, IN p_rating INT)
BEGIN
  UPDATE contratos SET estado = 0, fecha_cierre = tiempo_actual()
  WHERE id_contrato = p_contrato AND id_artista = p_artista AND estado = 6;
  IF ROW_COUNT() = 0 THEN
    SET p_res = 0;
  ELSE
    INSERT INTO comentarios (id_artista, id_cliente, comentario, fecha, puntos)
    SELECT id_cliente, p_artista, p_observacion, tiempo_actual(), p_rating FROM contratos WHERE id_contrato = p_contrato;
    SET p_res = p_contrato;
  END IF;
END//

-- Confirmacion del cliente (9 -> 6) con su calificacion al artista, que rehace su promedio: 1 / 0.
CREATE PROCEDURE guarda_cierre(IN p_contrato INT, IN p_cliente INT, IN p_artista INT, IN p_rating INT, IN p_observacion TEXT, OUT p_res INT)
BEGIN
  UPDATE contratos SET estado = 6, rating = p_rating, fecha_confirma = tiempo_actual()
  WHERE id_contrato = p_contrato AND id_cliente = p_cliente AND id_artista = p_artista AND estado = 9;
  SET p_res = ROW_COUNT();
  IF p_res = 1 THEN
    INSERT INTO comentarios (id_artista, id_cliente, comentario, fecha, puntos)
    VALUES (p_artista, p_cliente, p_observacion, tiempo_actual(), p_rating);
    UPDATE artistas SET promedio = (SELECT ROUND(AVG(rating)) FROM contratos
                                    WHERE id_artista = p_artista AND estado IN (0, 6))
    WHERE id_artista = p_artista;
  END IF;
END//

-- Pide prorroga (2 -> 10): 1 pedida, 2 limite de 3 prorrogas alcanzado, 0 contrato no aceptado.
CREATE PROCEDURE agrega_prorroga(IN p_contrato INT, OUT p_res INT)
BEGIN
  SET p_res = IFNULL((SELECT IF(prorroga >= 3, 2, 1) FROM contratos WHERE id_contrato = p_contrato AND estado = 2), 0);
  IF p_res = 1 THEN
    UPDATE contratos SET estado = 10 WHERE id_contrato = p_contrato;
  END IF;
END//

-- El artista informa su llegada (2 -> 8): 1 / 0.
CREATE PROCEDURE informa_llegada(IN p_contrato INT, OUT p_res INT)
BEGIN
  UPDATE contratos SET estado = 8 WHERE id_contrato = p_contrato AND estado = 2;
  SET p_res = ROW_COUNT();
END//

-- El cliente confirma la llegada (8 -> 9): 1 / 0.
CREATE PROCEDURE confirma_llegada(IN p_contrato INT, OUT p_res INT)
BEGIN
  UPDATE contratos SET estado = 9 WHERE id_contrato = p_contrato AND estado = 8;
  SET p_res = ROW_COUNT();
END//

-- Notificaciones, contacto por cancelacion, mantenimiento ---------------------------------------

-- Notificacion tipo notifica para p_idmio; p_ideven va a otr. Devuelve id_noty.
CREATE PROCEDURE guarda_notificacion(IN p_idmio VARCHAR(20), IN p_idchater VARCHAR(20), IN p_titulo VARCHAR(255), IN p_cuerpo TEXT, IN p_extra TEXT, IN p_extra1 VARCHAR(255), IN p_ideven VARCHAR(20), OUT p_id INT, IN p_extra2 VARCHAR(255), IN p_extra3 VARCHAR(255))
BEGIN
  INSERT INTO notificaciones (idmio, otr, tipo, idchater, titulo, cuerpo, extra, extra1, extra2, extra3, fecha)
  VALUES (p_idmio, NULLIF(p_ideven, ''), 'notifica', p_idchater, p_titulo, p_cuerpo, p_extra, p_extra1, p_extra2, p_extra3, tiempo_actual());
  SET p_id = LAST_INSERT_ID();
END//

-- Abre un intento de contacto del artista con el cliente; devuelve id_temporal.
CREATE PROCEDURE taltemporal(IN p_artista INT, IN p_cliente VARCHAR(20), OUT p_id INT)
BEGIN
  INSERT INTO temporal (id_artista, id_cliente, fecha) VALUES (p_artista, p_cliente, tiempo_actual());
  SET p_id = LAST_INSERT_ID();
END//

-- Vence creditos con fecha pasada y solicitudes de La Playa cuyo tiempo ya paso; la llaman
-- activa_credito, activa_credito_regalo y acepta_evento antes de usar los creditos.
CREATE PROCEDURE limpia_vencidos()
BEGIN
  UPDATE creditos SET credito = 0 WHERE credito > 0 AND expira_credito BETWEEN 10 AND UNIX_TIMESTAMP();
  UPDATE laplaya SET activo = 0 WHERE activo = 1 AND tiempo <= UNIX_TIMESTAMP();
END//

DELIMITER ;
