create table if not exists `t_block` (
    `id` bigint not null auto_increment primary key,
    `index` bigint,
    `hash` varchar(64),
    `pre_hash` varchar(64),
    `nonce` bigint,
    `timestamp` bigint,
    `transactions` varchar(64),
    `miner` varchar(255),
    `size` int,
    `crt_time` datetime,
    key `idx_block_index` (`index`),
    key `idx_block_hash` (`hash`)
);

create table if not exists `t_transaction` (
    `id` bigint not null auto_increment primary key,
    `blc_id` bigint,
    `hash` varchar(64),
    `tip` decimal(65,0),
    `gas_limit` decimal(65,0),
    `gas_price` decimal(65,0),
    `type` int,
    `crt_time` datetime,
    key `idx_transaction_blc_id` (`blc_id`),
    key `idx_transaction_hash` (`hash`)
);

create table if not exists `t_tx_input` (
    `id` bigint not null auto_increment primary key,
    `transaction_id` bigint,
    `tx_hash` varchar(64),
    `tx_out` int,
    `pub_key` varchar(255),
    `crt_time` datetime,
    key `idx_tx_input_transaction_id` (`transaction_id`)
);

create table if not exists `t_tx_out` (
    `id` bigint not null auto_increment primary key,
    `transaction_id` bigint,
    `index` int,
    `amount` decimal(65,0),
    `pub_key_hash` varchar(255),
    `contract` text,
    `crt_time` datetime,
    key `idx_tx_out_transaction_id` (`transaction_id`)
);

create table if not exists `t_contract_call` (
    `id` bigint not null auto_increment primary key,
    `blc_id` bigint,
    `transaction_id` bigint,
    `transaction_hash` varchar(64),
    `function` varchar(255),
    `args` text,
    `key` varchar(255),
    `value` text,
    `crt_time` datetime,
    key `idx_contract_call_blc_id` (`blc_id`),
    key `idx_contract_call_transaction_id` (`transaction_id`),
    key `idx_contract_call_key` (`key`)
);

create table if not exists `t_contract_config` (
    `id` bigint not null auto_increment primary key,
    `label` varchar(255),
    `function` varchar(255),
    `status` int
);

create table if not exists `t_reward` (
    `id` bigint not null auto_increment primary key,
    `wallet` varchar(64),
    `num` decimal(65,0),
    `create_time` datetime,
    key `idx_reward_wallet` (`wallet`)
);

create table if not exists `t_sub_block` (
    `id` bigint not null auto_increment primary key,
    `chain_id` bigint,
    `index` bigint,
    `miner` varchar(255),
    `data` text,
    `tx_id` varchar(255),
    `crt_time` datetime,
    key `idx_sub_block_tx_id` (`tx_id`)
);
